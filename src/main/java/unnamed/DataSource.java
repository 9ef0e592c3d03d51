/*
 * An observable value that also hands out an Evaluator through getDelegate.
 */
package unnamed;

public interface DataSource extends ObservableValue {


        Evaluator getDelegate();
}
