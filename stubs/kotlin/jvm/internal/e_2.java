// Stand-in for the Kotlin runtime's class reference: it holds the class that it refers to.
package kotlin.jvm.internal;

public class e_2 {
    public final Class<?> jClass;

    public e_2(Class<?> jClass) {
        this.jClass = jClass;
    }
}
