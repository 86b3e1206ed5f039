package com.apptimize;


class FloatCodec implements Mapper<Object,Object> {
}
