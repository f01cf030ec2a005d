/*
 * The stream is decoded as UTF-8, and each line is passed without its line terminator. An
 * IOException is logged and ends reading instead of propagating out of run.
 */
package com.ca.cdd.plugins.shared.async;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a process stream line by line on its own thread and hands each line to the consumer until
 * the stream ends.
 */
public class StreamHandler implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(StreamHandler.class);
    private final InputStream inputStream;
    private final Consumer<String> consumer;

    public StreamHandler(InputStream inputStream, Consumer<String> consumer) {
        this.inputStream = inputStream;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        // try-with-resources closes the reader, and with it the wrapped stream, on both normal end
        // and error.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                consumer.accept(line);
            }
        } catch (IOException e) {
            // Logging here rather than rethrowing keeps the failure from reaching the thread
            // running this handler.
            logger.error("Failed to read stream due to = '{}'", e.getMessage(), e);
        }
    }
}
