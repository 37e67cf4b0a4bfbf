/*
 * Fetches message entries for a mobile number, ring id, channel and sign, passing all four strings
 * unchanged to the repository. MessageParams has a private constructor, so create is the only way
 * to build one, and its argument order matches the repository call.
 */
package com.elmevia.request;

import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.MsgEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class MessageTask extends BaseTask<DataEntity<MsgEntity>, MessageTask.MessageParams> {

    @Override
    Observable<DataEntity<MsgEntity>> buildObservable(MessageParams params) {
        return DataRepository.getInstance().getMessage(params.mobile, params.ringId, params.channel, params.sign);
    }

    public static class MessageParams {
        String mobile;
        String ringId;
        String channel;
        String sign;

        private MessageParams(String mobile, String ringId, String channel, String sign) {
            this.mobile = mobile;
            this.ringId = ringId;
            this.channel = channel;
            this.sign = sign;
        }

        public static MessageParams create(String mobile, String ringId, String channel, String sign) {
            return new MessageParams(mobile, ringId, channel, sign);
        }

    }
}
