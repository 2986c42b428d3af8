/*
 * Holds one non-null ServiceStub; passing null fails at once with a NullPointerException reading
 * "null reference".
 */
package app.handles;

import services.ServiceStub;

import java.util.Objects;

public final class ServiceRef {
    public final ServiceStub service;

    public ServiceRef(ServiceStub serviceStub) {
        this.service = Objects.requireNonNull(serviceStub, "null reference");
    }
}
