/*
 * Decorates another JSON mapper so that, after the delegate converts, the entity itself reads or
 * writes its own fields against the same JSON data. The source type is fixed to JSONObject, and
 * the target type comes from the delegate.
 */
package com.apptimize;

import lombok.SneakyThrows;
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
    public JSONObject convertBack(E entity) {
        JSONObject object = delegate.convertBack(entity);
        // The entity writes into the object the delegate produced, so both contributions end up in
        // the one returned JSONObject.
        entity.writeTo(object);
        return object;
    }

    @Override
    @SneakyThrows
    public E convert(JSONObject json) {
        E entity = delegate.convert(json);
        // The JSON is first turned into a map; SneakyThrows lets any checked exception from that
        // step propagate undeclared.
        entity.readFrom(JsonUtils.<String, Object>toMap(json));
        return entity;
    }

    @Override
    public Class<JSONObject> getSourceType() {
        return JSONObject.class;
    }

    @Override
    public Class<E> getTargetType() {
        return delegate.getTargetType();
    }
}
