package com.apptimize;


class ValueCodec implements Mapper<Object,Object> {
}
