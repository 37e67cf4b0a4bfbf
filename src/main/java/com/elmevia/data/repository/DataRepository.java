package com.elmevia.data.repository;

import com.elmevia.data.api.ApiClient;
import com.elmevia.data.api.RequestParams;
import com.elmevia.data.entity.ActivityEntity;
import com.elmevia.data.entity.AdvertisementEntity;
import com.elmevia.data.entity.BannerEntity;
import com.elmevia.data.entity.ConstellationContentDataEntity;
import com.elmevia.data.entity.CrbtStateEntity;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.DayRecommendDataEntity;
import com.elmevia.data.entity.FileUrlEntity;
import com.elmevia.data.entity.InformationEntity;
import com.elmevia.data.entity.MsgEntity;
import com.elmevia.data.entity.OrderStateEntity;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.PhoneRegularEntity;
import com.elmevia.data.entity.RecommendEntity;
import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.entity.ResultEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.entity.RingListDataEntity;
import com.elmevia.data.entity.LikedPartEntity;
import com.elmevia.data.entity.UserEntity;
import com.elmevia.data.entity.VcodeEntity;
import com.elmevia.error.ServerException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The server's services as Observables: each method builds its request with RequestParams, sends
 * it with ApiClient and reads the JSON reply into the entities.
 * Reply format (stubs/server/README.md): an object whose "code" is 1 on success; otherwise "msg"
 * is the error, emitted as a ServerException(code, msg). An entity's fields are read from the keys
 * of the same names; a list reply has "list", "list_count" and "total_count".
 */
public class DataRepository {

    /** Page size of the searches, as the list presenters page by 20. */
    private static final int SEARCH_PAGE_SIZE = 20;

    private static DataRepository instance;

    private final ApiClient apiClient = new ApiClient();

    private final RequestParams requestParams = RequestParams.getInstance();

    public static DataRepository getInstance() {
        if (instance == null) {
            synchronized (DataRepository.class) {
                if (instance == null) {
                    instance = new DataRepository();
                }
            }
        }
        return instance;
    }

    private DataRepository() {
    }

    public Observable<UserEntity> getUserInfo(int type, String info, int mode) {
        return object(requestParams.loginParams(type, info, mode), UserEntity.class);
    }

    /**
     * Binds the number to the device's user (user_binding); emits the user.
     */
    public Observable<UserEntity> bindUser(String phone) {
        return object(requestParams.userBindingParams(1, phone, 1), UserEntity.class);
    }

    public Observable<CrbtStateEntity> getCrbtState(String phone) {
        return object(requestParams.userCrbtStateParams(phone), CrbtStateEntity.class);
    }

    public Observable<OrderStateEntity> getOrderState(String phone) {
        return object(requestParams.userOrderStateParams(phone), OrderStateEntity.class);
    }

    public Observable<DataEntity<InformationEntity>> getInformation(String code) {
        return list(requestParams.informationParams(code), InformationEntity.class);
    }

    public Observable<DataEntity<PartEntity>> getPartList(int type, int categoryId, int start, int records, int picType) {
        return list(requestParams.partListParams(type, categoryId, start, records, picType), PartEntity.class);
    }

    public Observable<DataEntity<RingEntity>> getRingsByPartId(String pid, int start, int records) {
        return list(requestParams.ringListParams(pid, start, records), RingEntity.class);
    }

    public Observable<RingListDataEntity> getRingPage(String pid, int start, int records) {
        return object(requestParams.ringListParams(pid, start, records), RingListDataEntity.class, RingEntity.class);
    }

    /**
     * The user's ring-back tones (get_crbt_list): the first argument is not sent, the second is
     * the caller, then start, records (-1 = all) and isdebug.
     */
    public Observable<RingListDataEntity> getRingList(String ringId, String caller, int start, int records, int isDebug) {
        return object(requestParams.crbtListParams(ringId, caller, start, records, isDebug), RingListDataEntity.class, RingEntity.class);
    }

    /**
     * Rings whose name or singer holds the keyword, one page from the offset start.
     */
    public Observable<DataEntity<RingEntity>> searchRings(String keyword, int start) {
        return list(requestParams.searchRingParams("0", keyword, start, SEARCH_PAGE_SIZE), RingEntity.class);
    }

    /**
     * What the number likes: type 1 its liked parts, type 2 its collected rings.
     */
    public Observable<DataEntity<LikedPartEntity>> getUserLikes(String phone, int type) {
        return list(requestParams.userLikeListParams(phone, type), LikedPartEntity.class);
    }

    /**
     * The rings the number collected (get_userlikelist type 2).
     */
    public Observable<DataEntity<RingEntity>> getUserLikeRings(String phone) {
        return list(requestParams.userLikeListParams(phone, 2), RingEntity.class);
    }

    public Observable<ConstellationContentDataEntity> getConstellationContent(String name, int records) {
        return object(requestParams.constellationRingListParams(name, records), ConstellationContentDataEntity.class, RingEntity.class);
    }

    public Observable<DataEntity<FileUrlEntity>> getFileUrl(String ringId, int type) {
        return list(requestParams.fileUrlListParams(ringId, type), FileUrlEntity.class);
    }

    public Observable<DataEntity<MsgEntity>> getMessage(String type, String objType, String dateTime, String objId) {
        return list(requestParams.messageParams(type, objType, dateTime, objId), MsgEntity.class);
    }

    public Observable<DataEntity<PhoneRegularEntity>> getPhoneRegular() {
        return list(requestParams.phoneRegularParams(), PhoneRegularEntity.class);
    }

    public Observable<DataEntity<RecommendEntity>> getRecommend(Integer position) {
        return list(requestParams.recommendPositionParams(position), RecommendEntity.class);
    }

    public Observable<DayRecommendDataEntity> getRecommendDaily() {
        return object(requestParams.recommendDailyParams(), DayRecommendDataEntity.class);
    }

    public Observable<DataEntity<BannerEntity>> getBanner() {
        return list(requestParams.recommendParams(), BannerEntity.class);
    }

    public Observable<DataEntity<ActivityEntity>> getActivityList(int atype, int start, int records) {
        return list(requestParams.actListParams(atype, start, records), ActivityEntity.class);
    }

    public Observable<AdvertisementEntity> getAdvertisement() {
        return object(requestParams.logoInfoParams(), AdvertisementEntity.class);
    }

    /**
     * Sends a verification code to the mobile; emits the VcodeEntity.
     */
    public Observable<Object> getCrbtData(String mobile, int type) {
        return object(requestParams.vcodeParams(mobile, type), VcodeEntity.class);
    }

    /**
     * Opens the ring-back tone business (pwd -1 asks for a code first).
     */
    public Observable<Object> getRingData(String mobile, String pwd, int type, int payType) {
        return object(requestParams.openCrbtParams(mobile, pwd, type, payType), ResponseEntity.class);
    }

    /**
     * Orders the membership (key -1 asks for a code first).
     */
    public Observable<Object> getRingDataByMode(String mobile, String orderType, String key) {
        return object(requestParams.openRingsetOrderParams(mobile, orderType, key), ResponseEntity.class);
    }

    /**
     * Deletes one of the user's ring-back tones.
     */
    public Observable<ResponseEntity> deleteCrbtSetting(String phone, String caller, String ringId, int isSyn) {
        return object(requestParams.delCrbtSettingParams(phone, caller, ringId, isSyn), ResponseEntity.class);
    }

    public Observable<Object> requestGeneric(String version, String timeNow, String userId) {
        return object(requestParams.checkInParams(version, timeNow, userId), ResponseEntity.class);
    }

    /**
     * Cancels the membership; sms is the code that was sent to the number.
     */
    public Observable<ResponseEntity> unsubscribeRingsetOrder(String phone, String sms) {
        return object(requestParams.unsubscribeRingsetOrderParams(phone, 0, sms), ResponseEntity.class);
    }

    public Observable<ResponseEntity> checkVcode(String mobile, String vcode) {
        return object(requestParams.checkVcodeParams(mobile, vcode), ResponseEntity.class);
    }

    public Observable<ResponseEntity> setPartLike(String lid, String phone, int type) {
        return object(requestParams.setPartLikeParams(lid, phone, type), ResponseEntity.class);
    }

    public Observable<ResponseEntity> setRingLike(String ringId, String phone, int type) {
        return object(requestParams.setRingLikeParams(ringId, phone, type), ResponseEntity.class);
    }

    /**
     * Sets the ring as the user's ring-back tone for every caller; the reply's res tells how it
     * went.
     */
    public Observable<ResultEntity> setUserCrbt(String phone, String ringId, int setType) {
        return object(requestParams.setUserCrbtParams(phone, "", "", setType, 1, ringId, 0, 1, 0, 1, 0), ResultEntity.class);
    }

    private <T> Observable<DataEntity<T>> list(Map<String, String> params, Class<T> itemType) {
        return object(params, DataEntity.class, itemType);
    }

    private <T> Observable<T> object(Map<String, String> params, Class<? extends T> type) {
        return object(params, type, null);
    }

    @SuppressWarnings("unchecked")
    private <T> Observable<T> object(final Map<String, String> params, final Class<?> type, final Class<?> itemType) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    JSONObject json = new JSONObject(apiClient.fetchByParams(params));
                    if (json.optInt("code") != 1) {
                        throw new ServerException(json.optInt("code"), json.optString("msg"));
                    }
                    emitter.onNext((T) read(json, type, itemType));
                    emitter.onComplete();
                } catch (Exception e) {
                    // A request whose observer is already disposed hands its error to nobody.
                    emitter.tryOnError(e);
                }
            }
        });
    }

    /**
     * Reads the JSON object into a new instance of type: each field from the key of its name;
     * itemType is the element type of a list whose type the class leaves open (DataEntity's list).
     */
    private static Object read(JSONObject json, Class<?> type, Class<?> itemType) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String key = field.getName();
                if (Modifier.isStatic(field.getModifiers()) || !json.has(key) || json.isNull(key)) {
                    continue;
                }
                field.setAccessible(true);
                field.set(entity, value(json.get(key), field.getType(), field.getGenericType(), itemType));
            }
        }
        return entity;
    }

    private static Object value(Object json, Class<?> type, Type genericType, Class<?> itemType) throws Exception {
        if (type == String.class) {
            return String.valueOf(json);
        } else if (type == int.class || type == Integer.class) {
            return json instanceof Number ? ((Number) json).intValue() : Integer.parseInt(json.toString());
        } else if (type == long.class || type == Long.class) {
            return json instanceof Number ? ((Number) json).longValue() : Long.parseLong(json.toString());
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(json.toString());
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(json.toString());
        } else if (List.class.isAssignableFrom(type)) {
            Type item = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            Class<?> itemClass = item instanceof Class ? (Class<?>) item : itemType;
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.get(i), itemClass, itemClass, null));
            }
            return list;
        }
        return read((JSONObject) json, type, null);
    }
}
