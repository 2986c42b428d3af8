/*
 * Provides one shared INSTANCE of a q7.c_2 implementation that receives a Token and a q7.d_2.
 */
package app.support;

public final class EncoderB2 implements q7.c_2 {
  public static final EncoderB2 INSTANCE = new EncoderB2();

  @Override
  public final void a(Object obj, Object obj2) {
    Token token = (Token) obj;
    q7.d_2 encoderContext = (q7.d_2) obj2;
    throw null;
  }
}
