/*
 * Holds shared helpers: charset constants, a shared empty byte array and a buffer wrapping it,
 * null-check helpers that hand back their argument, and hash functions over booleans, longs and
 * byte ranges. The byte hash runs d → e → h, using the range length as the starting value of a
 * 31-multiplier polynomial. The nested interfaces define a random-access list contract (f_2,
 * extended by d_2) and a read-only list view that converts elements through a callback.
 */
package com.google.protobuf;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

abstract class z_2 {

  static final Charset a = Charset.forName("US-ASCII");
  static final Charset b = Charset.forName("UTF-8");
  static final Charset c = Charset.forName("ISO-8859-1");

  /** An empty byte array constant used in various places. */
  public static final byte[] d = new byte[0];

  /** A buffer wrapping the empty byte array. */
  public static final ByteBuffer e = ByteBuffer.wrap(d);

  public static final i_2 f = i_2.h(d);

  /**
   * Returns its argument unchanged so the check can wrap an expression inline; null raises a
   * NullPointerException with no message.
   */
  static Object a(Object obj) {
    if (obj == null) {
      throw new NullPointerException();
    }
    return obj;
  }

  static Object b(Object obj, String message) {
    if (obj == null) {
      throw new NullPointerException(message);
    }
    return obj;
  }

  /**
   * Gives the same values as Boolean.hashCode: 1231 for true, 1237 for false.
   */
  public static int c(boolean value) {
    return value ? 1231 : 1237;
  }

  public static int d(byte[] bytes) {
    return e(bytes, 0, bytes.length);
  }

  /**
   * Seeds h with the length, so {1} gives 1*31+1 = 32, and an empty range gives 0, which is then
   * reported as 1.
   */
  static int e(byte[] bytes, int offset, int length) {
    int h = h(length, bytes, offset, length);
    // Upon empty byte sequences, we default to 1 instead of 0
    return h == 0 ? 1 : h;
  }

  /**
   * Folds the high 32 bits onto the low 32 with XOR, the same as Long.hashCode.
   */
  public static int f(long input) {
    return (int) (input ^ (input >>> 32));
  }

  public static boolean g(byte[] bytes) {
    return s0_2.m(bytes);
  }

  /**
   * The caller supplies the starting value; the arithmetic wraps silently on int overflow.
   */
  static int h(int h, byte[] bytes, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      h = h * 31 + bytes[i];
    }
    return h;
  }

  public static String i(byte[] bytes) {
    return new String(bytes, b);
  }

  public interface d_2 extends f_2 {}

  /** List interface with random access. */
  public interface f_2 extends List, RandomAccess {

    void k();

    boolean p();

    f_2 q(int capacity);
  }

  /** A read-only view of a {@code List} whose elements are converted on access. */
  public static class e_2 extends AbstractList {
    private final List a;
    private final a_2 b;

    public e_2(List list, a_2 transformer) {
      this.a = list;
      this.b = transformer;
    }

    @Override
    public Object get(int index) {
      // Converts on every call and caches nothing, so changes to the backing list show through on
      // the next read.
      return b.a(a.get(index));
    }

    @Override
    public int size() {
      return a.size();
    }

    public interface a_2 {
      Object a(Object value);
    }
  }

  public interface c_2 {
    boolean a(int number);
  }

  public interface b_2 {}

  public interface a_2 {
    int getNumber();
  }
}
