/*
 * Provides one shared INSTANCE of a q7.c_2 implementation that receives a Record and a q7.d_2.
 */
package app.support;

public final class EncoderA4 implements q7.c_2 {
  public static final EncoderA4 INSTANCE = new EncoderA4();

  @Override
  public final void a(Object obj, Object obj2) {
    Record record = (Record) obj;
    q7.d_2 encoderContext = (q7.d_2) obj2;
    throw null;
  }
}
