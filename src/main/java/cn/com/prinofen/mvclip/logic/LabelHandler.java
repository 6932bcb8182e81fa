/*
 * Sends label, activity and video-list requests through the API taken in init and publishes each
 * one as updateStatus(id, proc, step, data). Proc 0 is underway activities, 2 the label list, 4
 * label videos, 6 activity details and 8 finished activities; step 1 marks the start, 2 carries
 * the reply and 3 the ApiException. Label-list and underway requests keep their id until the reply
 * and return it instead of re-sending while their proc reads 1. The other three are never
 * deduplicated and read -1 from getStatus. Callbacks publish with the id the API passes back.
 */
package cn.com.prinofen.mvclip.logic;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.BaseTask;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;
import com.renrelor.error.ApiException;
import com.renrelor.model.ModelMarker;

public final class LabelHandler extends AbsRequestHandler {

    private MvClipApi protocol;

    private AppContext handle;

    private VideoLabel selectedLabel;

    private int listRequestId;

    private int labelRequestId;

    public final int requestVideos(int labelId, int offset, int limit, Cancellable cancellable) {

        int requestId = protocol.getVideos(labelId, offset, limit,
                new BaseTask(cancellable) {

                    @Override
                    public void onSuccess(final int requestId, Object data) {

                        final ModelMarker marker = (ModelMarker) data;

                        updateStatus(requestId, (byte) 4, (byte) 2, marker);

                    }

                    @Override
                    public void onError(final int requestId, final ApiException ex) {
                        updateStatus(requestId, (byte) 4, (byte) 3, ex);
                    }
                });

        // Step 1 is posted only when the API returns a non-zero id.
        if (requestId != 0) {
            updateStatus(requestId, (byte) 4, (byte) 1, null);
        }

        return requestId;
    }

    public final int requestFinishedActivities(int page, int pageSize, Cancellable cancellable) {
        // This assigns the requestId field rather than a local, so the field keeps the last
        // finished-activities id.
        requestId = protocol.getFinishedActivities(page, pageSize,
                new BaseTask(cancellable) {

                    @Override
                    public void onSuccess(final int requestId, Object data) {

                        final ListSeaMonsterModel<VideoLabel> labels =
                                (ListSeaMonsterModel<VideoLabel>) data;

                        updateStatus(requestId, (byte) 8, (byte) 2, labels);

                    }

                    @Override
                    public void onError(final int requestId, final ApiException ex) {
                        updateStatus(requestId, (byte) 8, (byte) 3, ex);
                    }
                });

        if (requestId != 0) {
            updateStatus(requestId, (byte) 8, (byte) 1, null);
        }

        return requestId;
    }

    private int requestId;

    public final int requestActivityDetails(int activityId, Cancellable cancellable) {

        int requestId = protocol.getActivityDetails(activityId,
                new BaseTask(cancellable) {

                    @Override
                    public void onSuccess(final int requestId, Object data) {

                        final ModelMarker marker = (ModelMarker) data;

                        updateStatus(requestId, (byte) 6, (byte) 2, marker);

                    }

                    @Override
                    public void onError(final int requestId, final ApiException ex) {
                        updateStatus(requestId, (byte) 6, (byte) 3, ex);
                    }
                });

        if (requestId != 0) {
            updateStatus(requestId, (byte) 6, (byte) 1, null);
        }

        return requestId;
    }

    public final int requestUnderwayActivities(Cancellable cancellable) {

        // While proc 0 reads 1, the id of the request in flight is returned and nothing new is
        // sent.
        if (super.getStatus(0) == 1) {
            return labelRequestId;
        }

        labelRequestId = protocol.getUnderwayActivities(new BaseTask(cancellable) {

            @Override
            public final void onError(int requestId, ApiException ex) {

                updateStatus(requestId, (byte) 0, (byte) 3, ex);

                // Clearing the id once the reply is in leaves nothing pending to hand back.
                labelRequestId = 0;
            }

            @Override
            public final void onSuccess(int requestId, Object data) {

                ListSeaMonsterModel<VideoLabel> labels = (ListSeaMonsterModel<VideoLabel>) data;

                // Each underway label is given type 1 before observers see the list.
                for (VideoLabel label : labels) {
                    label.setType(1);
                }

                updateStatus(requestId, (byte) 0, (byte) 2, labels);

                labelRequestId = 0;
            }

        });

        if (labelRequestId != 0) {
            updateStatus(labelRequestId, (byte) 0, (byte) 1, null);
        }

        return labelRequestId;
    }

    @Override
    protected final void init(AppContext ctx) {
        handle = ctx;
        protocol = ctx.getProtocolManager();
    }

    @Override
    public final byte getStatus(int type) {
        // Procs 4, 6 and 8 always read -1 here, so callers follow those requests through their ids
        // rather than by polling.
        if (type == 4
                || type == 6
                || type == 8) {
            return (byte) -1;
        }
        return super.getStatus(type);
    }

    // Other names callers use for the requests above.
    public final int requestLabel(int activityId, Cancellable cancellable) {
        return requestActivityDetails(activityId, cancellable);
    }

    public final int requestLabelVideos(int labelId, int offset, int limit, Cancellable cancellable) {
        return requestVideos(labelId, offset, limit, cancellable);
    }

    public final int requestHistoryLabels(int page, int pageSize, Cancellable cancellable) {
        return requestFinishedActivities(page, pageSize, cancellable);
    }

    public final void setSelectedLabel(VideoLabel selectedLabel) {
        this.selectedLabel = selectedLabel;
    }

    public final VideoLabel getSelectedLabel() {
        return selectedLabel;
    }

    public final int requestLabelList(Cancellable cancellable) {

        // The same guard as requestUnderwayActivities, applied to proc 2.
        if (super.getStatus(2) == 1) {
            return listRequestId;
        }

        listRequestId = protocol.getLabels(new BaseTask(cancellable) {

            @Override
            public final void onError(int requestId, ApiException ex) {

                updateStatus(requestId, (byte) 2, (byte) 3, ex);
                listRequestId = 0;
            }

            @Override
            public final void onSuccess(int requestId, Object data) {
                ModelMarker marker = (ModelMarker) data;
                updateStatus(requestId, (byte) 2, (byte) 2, marker);
                listRequestId = 0;
            }
        });

        if (listRequestId != 0) {
            updateStatus(listRequestId, (byte) 2, (byte) 1, null);
        }

        return listRequestId;
    }

    /**
     * Nothing to release here; stop still clears the observers.
     */
    @Override
    protected final void onReset() {

    }

}
