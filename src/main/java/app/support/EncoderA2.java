/*
 * Provides one shared INSTANCE of a q7.c_2 implementation that receives a Frame and a q7.d_2.
 */
package app.support;

public final class EncoderA2 implements q7.c_2 {
  public static final EncoderA2 INSTANCE = new EncoderA2();

  @Override
  public final void a(Object obj, Object obj2) {
    Frame frame = (Frame) obj;
    q7.d_2 encoderContext = (q7.d_2) obj2;
    throw null;
  }
}
