/*
 * Stand-in for com.google.android.gms.vision.Frame (Play services' vision library, which needs
 * Play services on a device), written from the form library's calls: an image given as NV21, NV16
 * or YV12 bytes, whose first width*height bytes are its gray (Y) plane.
 */
package com.google.android.gms.vision;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public class Frame {

    private final Metadata metadata;
    private final ByteBuffer data;

    private Frame(Metadata metadata, ByteBuffer data) {
        this.metadata = metadata;
        this.data = data;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** The gray plane: width*height bytes, rows top down. */
    public ByteBuffer getGrayscaleImageData() {
        ByteBuffer y = data.duplicate();
        y.position(0).limit(metadata.width * metadata.height);
        return y.slice();
    }

    public static class Metadata {
        private final int width, height, format;

        Metadata(int width, int height, int format) {
            this.width = width;
            this.height = height;
            this.format = format;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFormat() {
            return format;
        }
    }

    public static class Builder {
        private ByteBuffer data;
        private Metadata metadata;

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            if (format != ImageFormat.NV21 && format != ImageFormat.NV16 && format != ImageFormat.YV12)
                throw new IllegalArgumentException("Unsupported image format: " + format);
            if (data == null || data.capacity() < width * height)
                throw new IllegalArgumentException("Invalid image data size.");
            this.data = data;
            this.metadata = new Metadata(width, height, format);
            return this;
        }

        public Frame build() {
            if (data == null)
                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            return new Frame(metadata, data);
        }
    }
}
