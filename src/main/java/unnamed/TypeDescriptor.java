/*
 * A named Typed value whose getType returns the fixed TYPE constant, whatever the name.
 */
package unnamed;

public final class TypeDescriptor implements Typed {
    public static final int TYPE = 1852994675;
    public final String name;

    @Override // unnamed.Typed
    public final int getType() {
        return TYPE;
    }

    public TypeDescriptor(String name) {
        this.name = name;
    }
}
