package com.apptimize;


class FinishOwner {
}
