/*
 * Stores ints unboxed in array b, whose first c slots hold the elements, behind the boxed List
 * interface. The boxed add, set and get unbox and call the primitive i, C and w. Each mutating
 * method calls the inherited a() before touching storage. Each change in size bumps modCount, so
 * AbstractList iterators can detect concurrent edits. When full, single inserts grow the array by
 * about 1.5x. q copies the elements into a new mutable list with a chosen capacity, and r returns
 * one shared empty instance.
 */
package com.google.protobuf;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

final class y_2 extends c_2
    implements z_2.d_2, RandomAccess, Z_2 {

  /**
   * Built with a zero-length array and isMutable false; r returns this one object to every caller.
   */
  private static final y_2 d =
      new y_2(new int[0], 0, false);

  /**
   * Backing storage; slots at index c and beyond are spare capacity, not elements.
   */
  private int[] b;
  private int c;

  private y_2(int[] array, int size, boolean isMutable) {
    super(isMutable);
    this.b = array;
    this.c = size;
  }

  /**
   * Example when full: c=4 and length 4 give a new length of 4*3/2+1 = 7. Elements before index
   * are copied as they are, and the rest move up one slot. index == c appends.
   */
  private void o(int index, int element) {
    a();

    if (index < 0 || index > c) {
      throw new IndexOutOfBoundsException(x(index));
    }

    if (c < b.length) {
      // Shift everything over to make room
      System.arraycopy(b, index, b, index + 1, c - index);
    } else {
      // Resize to 1.5x the size
      int length = ((c * 3) / 2) + 1;
      int[] newArray = new int[length];

      // Copy the first part directly
      System.arraycopy(b, 0, newArray, 0, index);

      // Copy the rest shifted over by one to make room
      System.arraycopy(b, index, newArray, index + 1, c - index);
      b = newArray;
    }

    b[index] = element;
    c++;
    modCount++;
  }

  public static y_2 r() {
    return d;
  }

  private void u(int index) {
    if (index < 0 || index >= c) {
      throw new IndexOutOfBoundsException(x(index));
    }
  }

  private String x(int index) {
    return "Index:" + index + ", Size:" + c;
  }

  @Override
  public Integer remove(int index) {
    a();
    u(index);
    int value = b[index];
    // Removing the last element needs no shift, because nothing follows it.
    if (index < c - 1) {
      System.arraycopy(b, index + 1, b, index, c - index - 1);
    }
    c--;
    modCount++;
    return value;
  }

  public Integer B(int index, Integer element) {
    return C(index, element);
  }

  /**
   * A set changes neither size nor modCount, so open iterators stay valid; returns the value it
   * replaced.
   */
  public int C(int index, int element) {
    a();
    u(index);
    int previousValue = b[index];
    b[index] = element;
    return previousValue;
  }

  @Override
  public void add(int index, Object element) {
    d(index, (Integer) element);
  }

  @Override
  public boolean addAll(Collection collection) {
    a();
    z_2.a(collection);

    // Specialize when adding another y_2 to avoid boxing elements.
    if (!(collection instanceof y_2)) {
      return super.addAll(collection);
    }

    y_2 list = (y_2) collection;
    if (list.c == 0) {
      return false;
    }

    // Rejects totals above Integer.MAX_VALUE before adding; for example, c = MAX_VALUE-1 plus 2
    // more elements throws OutOfMemoryError.
    int overflow = Integer.MAX_VALUE - c;
    if (overflow < list.c) {
      // We can't actually represent a list this large.
      throw new OutOfMemoryError();
    }

    int newSize = c + list.c;
    // Grows to exactly newSize rather than 1.5x, so the next single add resizes again.
    if (newSize > b.length) {
      b = Arrays.copyOf(b, newSize);
    }

    System.arraycopy(list.b, 0, b, c, list.c);
    c = newSize;
    modCount++;
    return true;
  }

  @Override
  public boolean contains(Object element) {
    return indexOf(element) != -1;
  }

  public void d(int index, Integer element) {
    o(index, element);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    // Any other list is compared element by element by AbstractList.
    if (!(object instanceof y_2)) {
      return super.equals(object);
    }
    y_2 other = (y_2) object;
    if (c != other.c) {
      return false;
    }

    final int[] arr = other.b;
    for (int i = 0; i < c; i++) {
      if (b[i] != arr[i]) {
        return false;
      }
    }

    return true;
  }

  public boolean f(Integer element) {
    i(element);
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the List.hashCode formula, so the result matches an equal list of Integer values.
    int result = 1;
    for (int i = 0; i < c; i++) {
      result = (31 * result) + b[i];
    }
    return result;
  }

  public void i(int element) {
    a();

    // The +1 lets an empty array grow: c=0 gives length 1, then 2, then 4.
    if (c == b.length) {
      // Resize to 1.5x the size
      int length = ((c * 3) / 2) + 1;
      int[] newArray = new int[length];
      System.arraycopy(b, 0, newArray, 0, c);
      b = newArray;
    }

    b[c++] = element;
    modCount++;
  }

  @Override
  public int indexOf(Object element) {
    // Returns -1 for null or any non-Integer, because nothing else can equal a stored int.
    if (!(element instanceof Integer)) {
      return -1;
    }
    int value = ((Integer) element).intValue();
    final int n = size();
    for (int i = 0; i < n; i++) {
      if (b[i] == value) {
        return i;
      }
    }
    return -1;
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    a();
    if (toIndex < fromIndex) {
      throw new IndexOutOfBoundsException("toIndex < fromIndex");
    }

    // Moves the tail down over the removed range; for example, c=5 with range [1,3) copies 2
    // elements from index 3 to index 1, and c becomes 3.
    System.arraycopy(b, toIndex, b, fromIndex, c - toIndex);
    c -= (toIndex - fromIndex);
    modCount++;
  }

  @Override
  public Object set(int index, Object element) {
    return B(index, (Integer) element);
  }

  @Override
  public int size() {
    return c;
  }

  @Override
  public Integer get(int index) {
    return w(index);
  }

  public int w(int index) {
    u(index);
    return b[index];
  }

  @Override
  public z_2.d_2 q(int capacity) {
    // The capacity must hold every current element; the copy is separate from this list and always
    // mutable.
    if (capacity < c) {
      throw new IllegalArgumentException();
    }

    return new y_2(Arrays.copyOf(b, capacity), c, true);
  }

  @Override
  public boolean add(Object element) {
    return this.f((Integer) element);
  }
}
