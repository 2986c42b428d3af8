/*
 * Provides one shared INSTANCE of a q7.c_2 implementation that receives a Config and a q7.d_2.
 */
package app.support;

public final class EncoderA3 implements q7.c_2 {
  public static final EncoderA3 INSTANCE = new EncoderA3();

  @Override
  public final void a(Object obj, Object obj2) {
    Config config = (Config) obj;
    q7.d_2 encoderContext = (q7.d_2) obj2;
    throw null;
  }
}
