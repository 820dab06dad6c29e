package com.ee.jaldatix.core.task;

import com.ee.jaldatix.core.dto.magazine.PushFilterDto;

import java.util.List;

/**
 * Told the state of every push category after one is switched.
 */
public interface PushFilterCallback {
    void onChecked(List<PushFilterDto> filters);
}
