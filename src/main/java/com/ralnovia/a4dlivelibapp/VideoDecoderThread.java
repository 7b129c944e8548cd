package com.ralnovia.a4dlivelibapp;

/**
 * Decoder thread of the test app; decoding happens in the native player.
 */
public class VideoDecoderThread extends Thread {
}
