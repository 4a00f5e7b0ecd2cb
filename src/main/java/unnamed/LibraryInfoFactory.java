/*
 * Stateless singleton factory. It builds a LibraryInfoComponent from the container's set of
 * LibraryVersion instances and the process-wide LibraryVersionRegistry.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class LibraryInfoFactory implements ComponentFactory {
  private static final LibraryInfoFactory INSTANCE = new LibraryInfoFactory();

  private LibraryInfoFactory() {}

  public static ComponentFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer container) {
    return new LibraryInfoComponent(
        container.setOf(LibraryVersion.class), LibraryVersionRegistry.getInstance());
  }
}
