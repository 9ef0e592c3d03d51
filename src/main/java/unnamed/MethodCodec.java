package unnamed;

import java.nio.ByteBuffer;

/**
 * Encodes calls and replies to ByteBuffer, and decodes method calls back into MethodCall.
 */
public interface MethodCodec {
    ByteBuffer encodeSuccessEnvelope(Object result);
    ByteBuffer encodeMethodCall(MethodCall methodCall);
    ByteBuffer encodeError(String errorCode, String errorMessage);
    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);
    MethodCall decodeMethodCall(ByteBuffer message);
}
