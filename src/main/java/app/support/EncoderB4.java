/*
 * Provides one shared INSTANCE of a q7.c_2 implementation that receives a Message and a q7.d_2.
 */
package app.support;

public final class EncoderB4 implements q7.c_2 {
  public static final EncoderB4 INSTANCE = new EncoderB4();

  @Override
  public final void a(Object obj, Object obj2) {
    Message message = (Message) obj;
    q7.d_2 encoderContext = (q7.d_2) obj2;
    throw null;
  }
}
