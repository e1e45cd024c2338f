package com.ValleVo.home.radio.recordings;

/**
 * A file in the recordings folder, known by its name.
 */
public class RecordedFile {

    /**
     * Null until setName is called.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
