/*
 * Provides one shared INSTANCE of a q7.c_2 implementation that receives a Node and a q7.d_2.
 */
package app.support;

public final class EncoderC2 implements q7.c_2 {
  public static final EncoderC2 INSTANCE = new EncoderC2();

  @Override
  public final void a(Object obj, Object obj2) {
    Node node = (Node) obj;
    q7.d_2 encoderContext = (q7.d_2) obj2;
    throw null;
  }
}
