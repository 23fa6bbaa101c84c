/* Stand-in for the Kakao SDK v2 User (only the id). */
package com.kakao.sdk.user.model;

public final class User {
    private final Long id;

    public User(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
