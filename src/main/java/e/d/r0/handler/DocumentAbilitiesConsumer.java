/*
 * Applies an abilities-change signal to the document service. A mask test decides whether
 * documents are enabled, the room server is told the result, and then any registered document
 * listener is notified along with the sender's number.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.BRTMRoom;
import com.baijiayun.brtm.models.doc.LPRTMAbilitiesChangeModel;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;

public final class DocumentAbilitiesConsumer implements io.reactivex.functions.Consumer {
    public final BRTMDocumentViewModel documentViewModel;

    public DocumentAbilitiesConsumer(BRTMDocumentViewModel documentViewModel) {
        this.documentViewModel = documentViewModel;
    }

    @Override
    public final void accept(Object obj) {
        LPRTMAbilitiesChangeModel abilitiesModel = (LPRTMAbilitiesChangeModel) obj;
        // bit 0 of the abilities flags enables the document service
        boolean documentEnabled = (abilitiesModel.rtmAbilities & BRTMRoom.DOCUMENT_ENABLE_MASK) == BRTMRoom.DOCUMENT_ENABLE_MASK;
        this.documentViewModel.getLPSDKContext().getRoomServer().setDocumentEnable(documentEnabled);
        // The listener is optional, and the room server flag is updated even when no listener is
        // registered.
        if (this.documentViewModel.getLPSDKContext().getDocumentListener() != null) {
            this.documentViewModel.getLPSDKContext().getDocumentListener().onDocumentServiceEnable(documentEnabled, abilitiesModel.getSignalSender().number);
        }
    }
}
