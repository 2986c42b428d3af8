/*
 * Provides one shared INSTANCE of a q7.c_2 implementation that receives a Sample and a q7.d_2.
 */
package app.support;

public final class EncoderB3 implements q7.c_2 {
  public static final EncoderB3 INSTANCE = new EncoderB3();

  @Override
  public final void a(Object obj, Object obj2) {
    Sample sample = (Sample) obj;
    q7.d_2 encoderContext = (q7.d_2) obj2;
    throw null;
  }
}
