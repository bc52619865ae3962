package decoder;

import java.nio.ByteBuffer;

/** Bytes handed to a Decoder2. */
public class DecodeRequest {
    public final ByteBuffer buffer;

    public DecodeRequest(ByteBuffer buffer) {
        this.buffer = buffer;
    }
}
