/*
 * Hook contract for requests; both methods receive the shared ServiceParams record that holds the
 * request and response fields.
 */
package com.zalroro.common;

/**
 * A service sees each request before it is sent and each response before its handler does.
 */
public interface IService {

    /**
     * @return false when this service takes the request over, so it is not sent
     */
    boolean process(ServiceParams params);

    void finish(ServiceParams params);
}
