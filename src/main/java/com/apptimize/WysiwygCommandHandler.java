package com.apptimize;


class WysiwygCommandHandler {
    ActivityTracker this$0;
}
