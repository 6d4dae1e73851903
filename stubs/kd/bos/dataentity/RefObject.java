// Stand-in of the host platform, written from the plug-ins' calls: a value passed by reference.
package kd.bos.dataentity;

public class RefObject<T> {
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
