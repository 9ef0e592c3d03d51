/*
 * Converts an ne2 value into a wg2 result.
 */
package unnamed;

public interface Converter extends za0 {

    wg2 convert(ne2 markerOffset);

}
