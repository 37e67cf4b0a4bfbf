/*
 * Syncs the user's state in two stages. It fetches user info and stores it in UserStateManager,
 * then requests CRBT state, order state and information for that user's mobile and merges the
 * three streams. Each branch saves its result in doOnNext, so UserStateManager is updated before
 * each item reaches subscribers of the returned observable.
 */
package com.elmevia.request;

import com.elmevia.data.entity.CrbtStateEntity;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.InformationEntity;
import com.elmevia.data.entity.OrderStateEntity;
import com.elmevia.data.entity.UserEntity;
import com.elmevia.data.repository.DataRepository;
import com.elmevia.manager.UserStateManager;
import com.elmevia.util.Logger;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

/**
 * 用户信息，彩铃状态，订购状态同步
 *
 */
public class UserInfoSyncLoader extends BaseTask<Object, Void>{
    @Override
    Observable<Object> buildObservable(Void param) {
        // The Void parameter is unused; the request is fixed at type 1, an empty keyword and mode
        // 1.
        return DataRepository.getInstance()
                .getUserInfo(1, "", 1)
                .flatMap(new Function<UserEntity, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(UserEntity userEntity) throws Exception {
                        // The user is stored before any state request is built, and the mobile for
                        // those requests comes from this same entity.
                        UserStateManager.getInstance().setUser(userEntity);
                        return syncStates(userEntity);
                    }

                    /**
                     * 同步用户信息，彩铃状态，订购状态
                     */
                    public ObservableSource<Object> syncStates(UserEntity userEntity) {
                        // The state requests are created only inside flatMap, so none starts
                        // before a user entity has arrived; each further user emission starts a
                        // new set.
                        Observable<CrbtStateEntity> crbtState = DataRepository.getInstance().getCrbtState(userEntity.getMobile())
                                .doOnNext(new Consumer<CrbtStateEntity>() {
                                    @Override
                                    public void accept(CrbtStateEntity crbtStateEntity) throws Exception {
                                        handleCrbtState(crbtStateEntity);
                                    }

                                    /**
                                     * 处理彩铃状态信息
                                     */
                                    public void handleCrbtState(CrbtStateEntity result) throws Exception {
                                        Logger.e("doonnext=="+result);
                                        // Each emitted CRBT state replaces the one held by
                                        // UserStateManager before it is passed downstream.
                                        UserStateManager.getInstance().setCrbtState(result);
                                    }
                                });

                        Observable<OrderStateEntity> orderState = DataRepository.getInstance().getOrderState(userEntity.getMobile())
                                .doOnNext(new Consumer<OrderStateEntity>() {
                                    @Override
                                    public void accept(OrderStateEntity orderStateEntity) throws Exception {
                                        handleOrderState(orderStateEntity);
                                    }
                                    /**
                                     *处理订购状态信息
                                     */
                                    public void handleOrderState(OrderStateEntity result) throws Exception {
                                        Logger.e("doonnext=="+result);
                                        // Each emitted order state is stored the same way before
                                        // it is passed downstream.
                                        UserStateManager.getInstance().setOrderState(result);

                                    }
                                });

                        Observable information = DataRepository.getInstance().getInformation("-1")
                                .doOnNext(new Consumer<DataEntity<InformationEntity>>() {
                                    @Override
                                    public void accept(DataEntity<InformationEntity> informationEntity) throws Exception {
                                        handleInfo(informationEntity);
                                    }

                                    public void handleInfo(DataEntity<InformationEntity> result) throws Exception {
                                        // The information result is only logged, not stored.
                                        Logger.e("doonnext==" + result);

                                    }
                                });

                        // merge emits items from the three streams in arrival order, typed as
                        // Object; an error from any one of them ends the merged stream and with it
                        // the whole task.
                        return Observable.merge(crbtState, orderState, information);
                    }
                });
    }
}
