package app.paging;

import java.util.concurrent.Executor;

/**
 * PagingRequestHelper under the name the feed's boundary callback uses.
 */
public class RequestHelper extends PagingRequestHelper {
    public RequestHelper(Executor retryService) {
        super(retryService);
    }
}
