package com.apptimize;


class ExperimentException extends RuntimeException {
}
