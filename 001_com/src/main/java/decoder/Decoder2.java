package decoder;

import utils.DecodeResult;

/** Turns the bytes of a request into a result. */
public interface Decoder2 {
    DecodeResult decode(DecodeRequest request);
}
