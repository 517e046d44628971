/*
 * Supplies one shared runtime instance of the SkipCallback annotation so it can be added to
 * annotation arrays that lack it.
 */
package app.http;

import java.lang.annotation.Annotation;

final class SkipCallbackAnnotation implements SkipCallback {
  private static final SkipCallback INSTANCE = new SkipCallbackAnnotation();

  /**
   * Returns the same array when a SkipCallback is already present; otherwise returns a copy one
   * longer with the marker at index 0, so [A, B] becomes [marker, A, B].
   */
  static Annotation[] withMarker(Annotation[] annotations) {
    if (ReflectionUtils.isAnnotationPresent(annotations, SkipCallback.class)) {
      return annotations;
    } else {
      // prepend the marker so it is found first
      Annotation[] withMarker = new Annotation[annotations.length + 1];
      withMarker[0] = INSTANCE;
      System.arraycopy(annotations, 0, withMarker, 1, annotations.length);
      return withMarker;
    }
  }

  @Override
  public Class annotationType() {
    return SkipCallback.class;
  }

  /**
   * SkipCallback declares no members, so equality depends only on the type and the hash is 0.
   */
  @Override
  public boolean equals(Object other) {
    return other instanceof SkipCallback;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public String toString() {
    return "@" + SkipCallback.class.getName() + "()";
  }
}
