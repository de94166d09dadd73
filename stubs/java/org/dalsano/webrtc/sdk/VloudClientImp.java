// Stand-in for the Vloud client's page types.
package org.dalsano.webrtc.sdk;

public class VloudClientImp {
    /** One page of the room's other users; total is the number of pages. */
    public static class UsersPageInfo {
        public final VloudUser[] users;
        public final int total;
        public final int index;
        public final int pageSize;

        public UsersPageInfo(VloudUser[] users, int total, int index, int pageSize) {
            this.users = users;
            this.total = total;
            this.index = index;
            this.pageSize = pageSize;
        }
    }

    public static class UserRejoinedInfo {
    }
}
