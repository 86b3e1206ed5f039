package com.apptimize;


class UserChangeBuilder extends EventRecord<UserChangeBuilder,Object> {
    UserChangeBuilder() {
        super(null);
    }
    protected UserChangeBuilder self() { return null; }
    public Object build() { return null; }
    UserChangeBuilder setPreviousUserId(String previousUserId) { return null; }
}
