/*
 * RxJava filter that lets a page change event through only when its page differs from the
 * document's current page index.
 */
package app.room.callbacks;

import com.baijiayun.brtm.BRTMDocument;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;

import io.reactivex.functions.Predicate;

public final class PageChangePredicate implements Predicate {
    public final BRTMDocument document;

    public PageChangePredicate(BRTMDocument document) {
        this.document = document;
    }

    @Override
    public final boolean test(Object o) {
        BRTMResRoomPageChangeModel resModel = (BRTMResRoomPageChangeModel) o;
        // E.g. with current page 4, an event for page 4 is dropped and one for page 5 passes.
        return resModel.page != document.getCurrentPageIndex();
    }
}
