// Stand-in for the NewPipe extractor library, which no registry serves: only what this app calls.
package org.schabi.newpipe.extractor;

public enum MediaFormat {
    M4A, WEBMA, MP3, OPUS
}
