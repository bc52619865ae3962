package utils;

/** What a Decoder2 made of a request's bytes. */
public class DecodeResult {
}
