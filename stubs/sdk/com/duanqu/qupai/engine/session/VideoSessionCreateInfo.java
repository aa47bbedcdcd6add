/**
 * Stand-in for the Qupai recorder's VideoSessionCreateInfo, which no registry serves: the
 * recording settings. The stand-in recorder keeps them but records nothing.
 */
package com.duanqu.qupai.engine.session;

public class VideoSessionCreateInfo {
    private final float outputDurationLimit;
    private final int outputVideoBitrate;
    private final boolean hasImporter;
    private final String waterMarkPath;
    private final int waterMarkPosition;
    private final boolean hasEditorPage;

    private VideoSessionCreateInfo(Builder b) {
        outputDurationLimit = b.outputDurationLimit;
        outputVideoBitrate = b.outputVideoBitrate;
        hasImporter = b.hasImporter;
        waterMarkPath = b.waterMarkPath;
        waterMarkPosition = b.waterMarkPosition;
        hasEditorPage = b.hasEditorPage;
    }

    @Override
    public String toString() {
        return "VideoSessionCreateInfo{limit=" + outputDurationLimit + ", bitrate=" + outputVideoBitrate
                + ", importer=" + hasImporter + ", waterMark=" + waterMarkPath + "@" + waterMarkPosition
                + ", editor=" + hasEditorPage + "}";
    }

    public static class Builder {
        private float outputDurationLimit;
        private int outputVideoBitrate;
        private boolean hasImporter;
        private String waterMarkPath;
        private int waterMarkPosition;
        private boolean hasEditorPage;

        public Builder setOutputDurationLimit(float seconds) {
            outputDurationLimit = seconds;
            return this;
        }

        public Builder setOutputVideoBitrate(int bitrate) {
            outputVideoBitrate = bitrate;
            return this;
        }

        public Builder setHasImporter(boolean value) {
            hasImporter = value;
            return this;
        }

        public Builder setWaterMarkPath(String path) {
            waterMarkPath = path;
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            waterMarkPosition = position;
            return this;
        }

        public Builder setHasEditorPage(boolean value) {
            hasEditorPage = value;
            return this;
        }

        public VideoSessionCreateInfo build() {
            return new VideoSessionCreateInfo(this);
        }
    }
}
