// Stand-in for the host's bean lookup (jetbrains.springframework.configuration.runtime): beans by name or type from
// the Spring ApplicationContext that the start hands over (setContext); fireAfterInit() calls onAfterInit() of every
// ServiceLocatorListener bean, each after the beans named in its getDependeeNames().
// A Java class: Java callers write ServiceLocator.<T>getBean(name), Kotlin callers cast the result.
package jetbrains.springframework.configuration.runtime;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.springframework.context.ApplicationContext;

public final class ServiceLocator {
  private static volatile ApplicationContext context;

  private ServiceLocator() {
  }

  public static void setContext(ApplicationContext applicationContext) {
    context = applicationContext;
  }

  public static ApplicationContext getContext() {
    ApplicationContext c = context;
    if (c == null) {
      throw new IllegalStateException("ServiceLocator has no application context");
    }
    return c;
  }

  @SuppressWarnings("unchecked")
  public static <T> T getBean(String name) {
    return (T) getContext().getBean(name);
  }

  public static <T> T getBean(Class<T> type) {
    return getContext().getBean(type);
  }

  /** The bean of that name, or null when there is no context or no such bean. */
  @SuppressWarnings("unchecked")
  public static <T> T getOptionalBean(String name) {
    ApplicationContext c = context;
    return c != null && c.containsBean(name) ? (T) c.getBean(name) : null;
  }

  /** Calls onAfterInit() of all ServiceLocatorListener beans, each after the beans named in its getDependeeNames(). */
  public static void fireAfterInit() {
    Map<String, ServiceLocatorListener> listeners = getContext().getBeansOfType(ServiceLocatorListener.class);
    Set<String> done = new HashSet<>();
    for (String name : listeners.keySet()) {
      init(name, listeners, done, new HashSet<>());
    }
  }

  private static void init(String name, Map<String, ServiceLocatorListener> listeners, Set<String> done, Set<String> path) {
    ServiceLocatorListener listener = listeners.get(name);
    if (listener == null || done.contains(name)) {
      return;
    }
    if (!path.add(name)) {
      throw new IllegalStateException("Cyclic dependee names at bean " + name);
    }
    for (String dependee : listener.getDependeeNames()) {
      init(dependee, listeners, done, path);
    }
    done.add(name);
    listener.onAfterInit();
  }
}
