package com.apptimize;

import org.json.JSONObject;

public class JsonAdapter<E extends Entity> implements Mapper<JSONObject, E> {
    private Mapper<JSONObject, E> delegate;

    public static <E extends Entity> JsonAdapter wrap(Mapper<JSONObject, E> mapper) {
        return new JsonAdapter<E>(mapper);
    }

    private JsonAdapter(Mapper<JSONObject, E> delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject toJson(E entity) {
        JSONObject object = delegate.toJson(entity);
        entity.writeTo(object);
        return object;
    }

    @Override
    public E fromJson(JSONObject json) {
        E entity = delegate.fromJson(json);
        entity.readFrom(JsonUtils.parseMetadata(json));
        return entity;
    }

    @Override
    public Class<JSONObject> getJsonClass() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getEntityClass() {
        return delegate.getEntityClass();
    }
}
