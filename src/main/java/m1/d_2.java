package m1;

/**
 * Concrete subclass with no overrides; only case 8 reaches y, which it leaves to further
 * subclasses.
 */
public class d_2 extends e_2 {
   // Empty, as in the library's own concrete callbacks class; subclasses override it to use case 8.
   @Override
   public void y(l_2 response) {
   }
}
