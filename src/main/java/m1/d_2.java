package m1;

/**
 * Concrete subclass with no overrides; only case 8 reaches y, which it leaves to further
 * subclasses.
 */
public class d_2 extends e_2 {
}
