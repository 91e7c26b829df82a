/*
 * Decides whether a program may be entered now, showing a toast for each reason it may not. Type 1
 * skips the time window. Other types need both times set and a current time within them, bounds
 * included.
 */
package com.brabefen.mrstudio.util;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.DateParser;
import com.brabefen.mrstudio.model.Program;

import java.util.Date;

public class ProgramChecker {
    public static boolean isProgramValid(Program program) {
        if (program == null) {
            ToastHelper.showMessage(R.string.program_not_exist);
            return false;
        }
        // 类型为 1 的节目不检查时间
        if (program.getType() == 1) {
            return true;
        }

        String currentTime = DateParser.formatDateTime(new Date());
        String startTime = program.getStartTime();
        String endTime = program.getEndTime();
        if (startTime == null || endTime == null) {
            ToastHelper.showMessage(R.string.program_error);
            return false;
        }

        // These are string comparisons, so they follow time order only while DateParser's output
        // and the program's times share one fixed-width layout.
        if (currentTime.compareTo(startTime) < 0) {
            ToastHelper.showMessage(R.string.program_not_start);
            return false;
        }

        if (currentTime.compareTo(endTime) > 0) {
            ToastHelper.showMessage(R.string.program_already_end);
            return false;
        }

        return true;
    }
}
