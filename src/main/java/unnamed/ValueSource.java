/*
 * Supplies a current value together with an ec2 handle.
 */
package unnamed;

public interface ValueSource {
    Object getValue();
    ec2 getHandle();
}
