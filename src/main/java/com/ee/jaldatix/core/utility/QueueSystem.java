package com.ee.jaldatix.core.utility;

import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;

/**
 * One queued download: the magazine, the address of its first file and the folder it goes in.
 */
public class QueueSystem {
    public String downloadUrl;
    public MagazineDetailDto magazineDetailDto;
    public String downloadLocation;
}
