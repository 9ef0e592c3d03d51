package unnamed;

import java.nio.ByteBuffer;

/**
 * Encodes calls and replies to ByteBuffer, and decodes method calls back into dn1.
 */
public interface MessageCodec2 {
    ByteBuffer encodeSuccessEnvelope(Object result);
    ByteBuffer encodeMethodCall(dn1 methodCall);
    ByteBuffer encodeError(String errorCode, String errorMessage);
    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);
    dn1 decodeMethodCall(ByteBuffer message);
}
