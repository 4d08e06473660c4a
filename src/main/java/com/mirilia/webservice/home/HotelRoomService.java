/*
 * Requests hotel details and room availability from the active domain's service URL over HTTP and
 * turns the JSON replies into room models for a single listener. Each request method builds a
 * command envelope with the common head, posts it asynchronously, and reports the outcome through
 * CallbackDispatcher with the caller's state value. A network failure or a non-success HTTP status
 * is reported as 404, and an exception while parsing is reported as 401. A parsed reply is
 * reported as 100, carrying a ResponseData whose code is the server's own Result value. The static
 * parseRooms builds a flat room list with nested price lists and is independent of the two
 * requests.
 */
package com.mirilia.webservice.home;

import android.text.TextUtils;

import com.mirilia.api.HttpClient2;
import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.ota.Facility;
import com.mirilia.model.ota.HotelDetailRespond;
import com.mirilia.model.ota.Room;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.ProducerWebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelRoomService {
    /**
     * The listener is set once in the constructor and receives every dispatch from both request
     * methods, whether success or failure.
     */
    private RequestCallback listener;
    /**
     * This key names the command node in the outgoing request and is also used to find the reply
     * node, so both sides always agree.
     */
    private static final String ROOM_INFO_COMMAND = "GETROOMINFO";
    private static final String EMPTY = "";

    public HotelRoomService(RequestCallback listener) {
        this.listener = listener;
    }

    /**
     * 获取酒店信息
     */
    public void getHotelDetail(int hotelId, String currency, String start, String end, final int state){
        // The request envelope is the common head plus a "Command" object holding one named
        // command with the hotel id, rate code and date range.
        JSONObject json = new JSONObject();
        try {
            // The common head is written into the root before the command is attached, so both end
            // up at the top level of the same object.
            JsonCommandBuilder.putCommonHead(json);
            JSONObject command = new JSONObject();
            json.put("Command", command);
            JSONObject detail = new JSONObject();
            detail.put("HotelId", hotelId);
            detail.put("RateCode",currency);
            detail.put("StartDate",start);
            detail.put("EndDate",end);
            // The reply is read back from the node with this same command name, so renaming it
            // here also means changing the parser in onResponse.
            command.put("GETJLHOTELDETAIL", detail);

        } catch (JSONException e) {
            // A failed put is only printed, and the object built up to that point is still
            // serialized and sent.
            e.printStackTrace();
        }
        String baseDes = json.toString();
        LogHelper.logInfo("HotelPresenter", "getHotelDetail json:" + baseDes);
        // The service URL is looked up from DomainCache on every call, so a change of active
        // domain takes effect on the next request.
        HttpClient2.post(DomainCache.getActiveDomain().getServiceUrl().toString(), baseDes, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // An IOException from the transport is reported as 404, the same code used for a
                // non-success HTTP status.
                CallbackDispatcher.dispatch(404, state, null, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read into a string before the status
                // check and then logged.
                String resStr = response.body().string();
                LogHelper.logSafely(resStr);
                if (response.isSuccessful()) {
                    try {
                        // Any exception thrown while parsing, such as a missing required key or a
                        // number that cannot be parsed, falls to the catch below.
                        generetedResult(resStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The whole reply is dropped on a parse error: the listener gets 401 and
                        // no data, even when part of the reply was already parsed.
                        CallbackDispatcher.dispatch(401, state, null, listener);
                    }
                } else {
                    // On a non-success HTTP status the body has already been read and logged, but
                    // it is not parsed.
                    CallbackDispatcher.dispatch(404, state, null, listener);
                }
            }

            // Parses the GETJLHOTELDETAIL reply into a HotelDetailRespond with the hotel, its
            // facility maps and grouped room prices, then dispatches it as 100; a thrown exception
            // goes back to onResponse.
            private void generetedResult(String result) throws Exception {
                ResponseData<HotelDetailRespond> res = new ResponseData<>();
                JSONObject jRoot = new JSONObject(result);

                // The server time is synced from the root before the command node is read, so it
                // happens even when the Result code is not 1.
                JsonCommandBuilder.syncServerTime(jRoot);
                JSONObject jHotel = jRoot.getJSONObject("Command").getJSONObject("GETJLHOTELDETAIL");
                // getInt throws when "Result" is missing, and that ends up as a 401 dispatch.
                int code = jHotel.getInt("Result");
                res.setCode(code);
                HotelDetailRespond detailRespond = new HotelDetailRespond();
                if (code == 1) {
                    if (ProtocolParser.hasValue(jHotel, "JlHotelInfo")) {
                        JSONObject hotelInfoObj = jHotel.getJSONObject("JlHotelInfo");
                        // Building the hotel model from "JlHotelInfo" is delegated to
                        // ProducerWebService.parseHotel.
                        detailRespond.setHotel(ProducerWebService.parseHotel(hotelInfoObj));
                    }
                    if (ProtocolParser.hasValue(jHotel, "NoteList")) {
                        // the note list is read but not parsed, so the facility list stays empty
                        jHotel.getJSONArray("NoteList");
                        List<Facility> facilityList = new ArrayList<>();
                        HashMap<String ,Facility> facilityMap = new HashMap<>();
                        Facility facility = null;
                        for (Iterator<Facility> it = facilityList.iterator();it.hasNext();){
                            facility = it.next();
                            LogHelper.logInfo("facilitykeys",facility.getField()+"; "+facility.getValue()+"; note->"+facility.getNote());
                            // Hotel facilities are keyed by field followed by value, so field
                            // "wifi" with value "1" gives the key "wifi1".
                            facilityMap.put(facility.getField()+facility.getValue(),facility);
                        }
                        // The hotel facility map is set only when NoteList is present; otherwise
                        // the detail keeps whatever default HotelDetailRespond has.
                        detailRespond.setHotelFacilities(facilityMap);
                    }
                }

                // This stays null unless the reply has a NoteList, and in that case no room
                // facility map is set on the detail.
                HashMap<String ,Facility> mapRoomFacilities = null;
                // Each inner list holds every price entry of one room type, and each entry is
                // built as a full Room.
                List<List<Room>> rooms = new ArrayList<>();
                if (code == 1) {
                    if (ProtocolParser.hasValue(jHotel, "NoteList")) {
                        jHotel.getJSONArray("NoteList");
                        List<Facility> facilityList = new ArrayList<>();
                        mapRoomFacilities = new HashMap<>();
                                Facility facility = null;
                                for (Iterator<Facility> it = facilityList.iterator();it.hasNext();){
                                    facility = it.next();
                                    // Room facilities put value before field, the opposite of the
                                    // hotel map, so value "1" with field "wifi" gives "1wifi".
                                    mapRoomFacilities.put(facility.getValue()+facility.getField(),facility);
                                }
                        detailRespond.setRoomFacilities(mapRoomFacilities);
                    }

                    // "RoomInfo" is required when Result is 1, and getJSONArray throws if it is
                    // missing, which leads to a 401 dispatch.
                    JSONArray jRoomInfoList = jHotel.getJSONArray("RoomInfo");
                    for(int i=0; i<jRoomInfoList.length(); i++){
                        JSONObject jRoomInfo = jRoomInfoList.getJSONObject(i);
                        // These room-type values start as defaults and are copied into every Room
                        // built from this entry's price list.
                        String hotelid = "";
                        String roomtypeid = "";
                        String room_pic = "";
                        String name = "";
                        String nameeng = "";
                        String bedtype = "";
                        String acreages = "";
                        String floordistribution = "";
                        // bedqty defaults to 1, not 0, when the reply leaves it out.
                        int bedqty = 1;
                        String  bedsize = "";
                        int allowaddbed = 0;
                        int  allowaddbedqty = 0;
                        String allowaddbedsize = "";
                        String nosm = "";
                        String nettype = "";

                        if(ProtocolParser.hasValue(jRoomInfo, "hotelid")){
                            hotelid = jRoomInfo.getString("hotelid");
                        }
                        if(ProtocolParser.hasValue(jRoomInfo, "roomtypeid")){
                            roomtypeid = jRoomInfo.getString("roomtypeid");
                        }
                        if(ProtocolParser.hasValue(jRoomInfo, "")){
                            room_pic = jRoomInfo.getString("");
                        }

                        if(ProtocolParser.hasValue(jRoomInfo, "nameeng")){
                            nameeng = jRoomInfo.getString("nameeng");
                        }
                        if(ProtocolParser.hasValue(jRoomInfo, "bedtype")){
                            bedtype = jRoomInfo.getString("bedtype");
                        }
                        if(ProtocolParser.hasValue(jRoomInfo, "acreages")){
                            acreages = jRoomInfo.getString("acreages");
                        }
                        if(ProtocolParser.hasValue(jRoomInfo, "floordistribution")){
                            floordistribution = jRoomInfo.getString("floordistribution");
                        }
                        if(ProtocolParser.hasValue(jRoomInfo, "bedqty")){
                            // Numeric fields arrive as strings and go through Integer.parseInt, so
                            // "2" gives 2, while "2.0" or "two" throws and the whole reply becomes
                            // a 401.
                            bedqty = Integer.parseInt(jRoomInfo.getString("bedqty"));
                        }
                        if(ProtocolParser.hasValue(jRoomInfo, "bedsize")){
                            bedsize = jRoomInfo.getString("bedsize");
                        }
                        if(ProtocolParser.hasValue(jRoomInfo, "allowaddbed")){
                            allowaddbed = Integer.parseInt(jRoomInfo.getString("allowaddbed"));
                        }
                        if(ProtocolParser.hasValue(jRoomInfo, "allowaddbedqty")){
                            allowaddbedqty = Integer.parseInt(jRoomInfo.getString("allowaddbedqty"));
                        }

                        if(ProtocolParser.hasValue(jRoomInfo, "allowaddbedsize")){
                            allowaddbedsize = jRoomInfo.getString("allowaddbedsize");
                        }
                        if(ProtocolParser.hasValue(jRoomInfo, "nosm")){
                            nosm = jRoomInfo.getString("nosm");
                        }
                        if(ProtocolParser.hasValue(jRoomInfo, "nettype")){
                            nettype = jRoomInfo.getString("nettype");
                        }

                        if(ProtocolParser.hasValue(jRoomInfo, "")){
                            name = jRoomInfo.getString("");
                        }
                        if (ProtocolParser.hasValue(jRoomInfo, "RoomPriceList")) {
                            JSONArray roomPriceArray = jRoomInfo.getJSONArray("RoomPriceList");
                            // A room type with no price entries adds no inner list, so the indexes
                            // in rooms can differ from those in RoomInfo; for example, three room
                            // types where the middle one has no prices give two inner lists.
                            if (roomPriceArray != null && roomPriceArray.length() > 0) {
                                List<Room> fixedRoomPriceList = new ArrayList();
                                for (int j = 0; j < roomPriceArray.length(); j++) {
                                    JSONObject jFixedRoomPriceInfo = roomPriceArray.getJSONObject(j);
                                    String supplierid = "";
                                    String supplier = "";
                                    String includebreakfastqty2 = "";
                                    String currency = "";
                                    int sale_price = 0;
                                    int qtyable = 0;
                                    String ratetype = "";
                                    String allotmenttype = "";

                                    if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "supplierid")){
                                        supplierid = jFixedRoomPriceInfo.getString("supplierid");
                                    }
                                    if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "includebreakfastqty2")){
                                        includebreakfastqty2 = jFixedRoomPriceInfo.getString("includebreakfastqty2");
                                    }
                                    if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "currency")){
                                        currency = jFixedRoomPriceInfo.getString("currency");
                                    } else {
                                        // In this parser a missing currency defaults to "$";
                                        // parseRoomInfoResponse leaves it empty instead.
                                        currency = "$";
                                    }
                                    if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "sale_price")){
                                        // sale_price must be an integer string: "120" gives 120,
                                        // but "120.50" throws NumberFormatException, and
                                        // onResponse catches that as 401.
                                        sale_price = Integer.parseInt(jFixedRoomPriceInfo.optString("sale_price"));
                                    }
                                    if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "qtyable")){
                                        qtyable = Integer.parseInt(jFixedRoomPriceInfo.getString("qtyable"));
                                    }
                                    if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "ratetype")){
                                        ratetype = (jFixedRoomPriceInfo.getString("ratetype"));
                                    }
                                    if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "allotmenttype")){
                                        allotmenttype = jFixedRoomPriceInfo.getString("allotmenttype");
                                    }
                                    if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "supplier")){
                                        supplier = jFixedRoomPriceInfo.getString("supplier");
                                    }

                                    // One Room is built per price entry, combining this entry's
                                    // supplier, rate and stock fields with the enclosing room
                                    // type's fields.
                                    Room roomInfo = new Room();

                                    roomInfo.setAcreages(acreages);
                                    roomInfo.setAllowaddbed(allowaddbed);
                                    roomInfo.setAllowaddbedqty(allowaddbedqty);
                                    roomInfo.setAllowaddbedsize(allowaddbedsize);
                                    roomInfo.setBedqty(bedqty);
                                    roomInfo.setBedsize(bedsize);
                                    roomInfo.setBedtype(bedtype);
                                    roomInfo.setCurreny(currency);
                                    roomInfo.setFloordistribution(floordistribution);
                                    roomInfo.setHotelid(hotelid);
                                    roomInfo.setIncludebreakfastqty2(includebreakfastqty2);
                                    roomInfo.setNameeng(nameeng);
                                    roomInfo.setNettype(nettype);
                                    roomInfo.setNosm(nosm);
                                    roomInfo.setQtyable(qtyable);
                                    roomInfo.setRoom_pic(room_pic);
                                    roomInfo.setRoomtypeid(roomtypeid);
                                    roomInfo.setSale_price(sale_price);
                                    // The web sale price is set to the same value as sale_price.
                                    roomInfo.setWeb_sale_price(sale_price);
                                    roomInfo.setRatetype(ratetype);
                                    roomInfo.setAllotmenttype(allotmenttype);
                                    roomInfo.setSupplierid(supplierid);
                                    roomInfo.setSupplier(supplier);
                                    fixedRoomPriceList.add(roomInfo);
                                }

                                rooms.add(fixedRoomPriceList);
                            }
                        }
                    }

                }

                // The detail is dispatched as 100 even when Result is not 1; in that case its
                // rooms list is empty and the server's code in res tells the caller about the
                // failure.
                detailRespond.setRooms(rooms);
                res.setData(detailRespond);
                CallbackDispatcher.dispatch(100,state,res,listener);
            }
        });

    }


    /**
     * Builds one Room per entry of roomList, each holding its room-type fields and, when present,
     * a nested list of price-item Rooms, and returns the list in the input's order; it makes no
     * network call and sends no dispatch.
     */
    public static List<Room> parseRooms(JSONArray roomList) {
        List<Room> rooms = new ArrayList<>();
        for(int i = 0;i<roomList.length(); i++){
            // The opt methods used here return defaults instead of throwing for missing keys,
            // which is unlike the getString calls in the two response parsers.
            JSONObject jRoomInfo = roomList.optJSONObject(i);
            String hotelid = "";
            String roomtypeid = "";
            String room_pic = "";
            String name = "";
            String nameeng = "";
            String bedtype = "";
            String acreages = "";
            String floordistribution = "";
            // As in the other parsers, bedqty defaults to 1 when absent.
            int bedqty = 1;
            String  bedsize = "";
            int allowaddbed = 0;
            int  allowaddbedqty = 0;
            String allowaddbedsize = "";
            String nosm = "";
            String nettype = "";
            if(ProtocolParser.hasValue(jRoomInfo, "hotelid")){
                hotelid = jRoomInfo.optString("hotelid");
            }
            if(ProtocolParser.hasValue(jRoomInfo, "roomtypeid")){
                roomtypeid = jRoomInfo.optString("roomtypeid");
            }
            if(ProtocolParser.hasValue(jRoomInfo, "")){
                room_pic = jRoomInfo.optString("");
            }
            if(ProtocolParser.hasValue(jRoomInfo, "name")){
                name = jRoomInfo.optString("name");
            }
            if(ProtocolParser.hasValue(jRoomInfo, "nameeng")){
                nameeng = jRoomInfo.optString("nameeng");
            }
            if(ProtocolParser.hasValue(jRoomInfo, "bedtype")){
                bedtype = jRoomInfo.optString("bedtype");
            }
            if(ProtocolParser.hasValue(jRoomInfo, "acreages")){
                acreages = jRoomInfo.optString("acreages");
            }
            if(ProtocolParser.hasValue(jRoomInfo, "floordistribution")){
                floordistribution = jRoomInfo.optString("floordistribution");
            }
            if(ProtocolParser.hasValue(jRoomInfo, "bedqty")){
                // Integer.parseInt still throws on a non-numeric string, and this method does not
                // catch it, so the exception goes to the caller.
                bedqty = Integer.parseInt(jRoomInfo.optString("bedqty"));
            }
            if(ProtocolParser.hasValue(jRoomInfo, "bedsize")){
                bedsize = jRoomInfo.optString("bedsize");
            }
            if(ProtocolParser.hasValue(jRoomInfo, "allowaddbed")){
                allowaddbed = Integer.parseInt(jRoomInfo.optString("allowaddbed"));
            }
            if(ProtocolParser.hasValue(jRoomInfo, "allowaddbedqty")){
                allowaddbedqty = Integer.parseInt(jRoomInfo.optString("allowaddbedqty"));
            }
            if(ProtocolParser.hasValue(jRoomInfo, "allowaddbedsize")){
                allowaddbedsize = jRoomInfo.optString("allowaddbedsize");
            }
            if(ProtocolParser.hasValue(jRoomInfo, "nosm")){
                nosm = jRoomInfo.optString("nosm");
            }
            if(ProtocolParser.hasValue(jRoomInfo, "nettype")){
                nettype = jRoomInfo.optString("nettype");
            }
            Room room = new Room();
            if (ProtocolParser.hasValue(jRoomInfo, "RoomPriceList")) {
                JSONArray RoomPriceList = jRoomInfo.optJSONArray("RoomPriceList");
                // The price list is created only when RoomPriceList is present; otherwise
                // getRoomPriceList keeps whatever default Room gives it.
                room.setRoomPriceList(new ArrayList<Room>());
                for (int j = 0; j < RoomPriceList.length(); j++) {
                    Room priceItem = new Room();
                    JSONObject jItem = RoomPriceList.optJSONObject(j);
                    // A price item is filled only from its own JSON entry and does not get the
                    // enclosing room type's bed, size or name fields.
                    String hotelid_item = jItem.optString("hotelid");
                    priceItem.setHotelid(hotelid_item);
                    String ratetype = jItem.optString("ratetype");
                    priceItem.setRatetype(ratetype);
                    String qtyable = jItem.optString("qtyable");
                    // An empty qtyable or sale_price string is skipped, so the item keeps Room's
                    // default for it instead of parseInt throwing on "".
                    if (!TextUtils.isEmpty(qtyable)) {
                        priceItem.setQtyable(Integer.parseInt(qtyable));
                    }
                    String sale_price = jItem.optString("sale_price");
                    if (!TextUtils.isEmpty(sale_price))
                        priceItem.setSale_price(Integer.parseInt(sale_price));
                    String roomtypeid_item = jItem.optString("roomtypeid");
                    priceItem.setRoomtypeid(roomtypeid_item);
                    String roomtypename = jItem.optString("roomtypename");
                    // The room type name is set twice, and the later call with "ratetypename"
                    // decides the stored value; for example, "Deluxe" followed by "Flexible"
                    // stores "Flexible".
                    priceItem.setRoomtypename(roomtypename);
                    priceItem.setCurreny(jItem.optString("currency"));
                    // This parser reads the key "includebreakfastqty", while the other two parsers
                    // read "includebreakfastqty2".
                    priceItem.setIncludebreakfastqty2(jItem.optString("includebreakfastqty"));
                    priceItem.setRoomtypename(jItem.optString("ratetypename"));
                    priceItem.setSupplierid(jItem.optString("supplierid"));
                    priceItem.setAllotmenttype(jItem.optString("allotmenttype"));
                    priceItem.setSupplier(jItem.optString("supplier"));
                    priceItem.setContinuousdays(jItem.optString("continuousdays"));
                    priceItem.setAdvancedays(jItem.optString("advancedays"));
                    room.getRoomPriceList().add(priceItem);
                }
            }

            room.setAcreages(acreages);
            room.setAllowaddbed(allowaddbed);
            room.setAllowaddbedqty(allowaddbedqty);
            room.setAllowaddbedsize(allowaddbedsize);
            room.setBedqty(bedqty);
            room.setBedsize(bedsize);
            room.setBedtype(bedtype);
            room.setFloordistribution(floordistribution);
            room.setHotelid(hotelid);
            room.setNameeng(nameeng);
            room.setNettype(nettype);
            room.setNosm(nosm);
            room.setRoom_pic(room_pic);
            room.setRoomtypeid(roomtypeid);
            // Each room type produces exactly one Room here, including types without prices,
            // unlike the grouped lists built by the response parsers.
            rooms.add(room);
        }
        return rooms;
    }

    /**
     * 获取房间信息
     */
    public void getRoomInfo(int hotelId, int state, String startDate, String endDate, String currency) {
        JSONObject json = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(json);
            JSONObject command = new JSONObject();
            json.put("Command", command);
            JSONObject createInvOrder = new JSONObject();
            createInvOrder.put("HotelId", hotelId);
            createInvOrder.put("StartDate", startDate);
            createInvOrder.put("EndDate", endDate);
            createInvOrder.put("Currency", currency);
            // The command body is placed under ROOM_INFO_COMMAND, which parseRoomInfoResponse uses
            // again to find the reply node.
            command.put(ROOM_INFO_COMMAND, createInvOrder);

        } catch (JSONException je) {
            je.printStackTrace();
        }
        String baseDes = json.toString();
        // The URL is resolved from the active domain on every call, as in getHotelDetail.
        HttpClient2.post(DomainCache.getActiveDomain().getServiceUrl().toString(), baseDes, new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                CallbackDispatcher.dispatch(404, state, null, listener);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String resStr = response.body().string();
                LogHelper.logSafely(resStr);
                if (response.isSuccessful()) {
                    try {
                        // Parsing happens inside the try, so a JSONException or a runtime
                        // NumberFormatException from parseRoomInfoResponse is reported as 401
                        // instead of 100.
                        CallbackDispatcher.dispatch(100, state, parseRoomInfoResponse(resStr), listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CallbackDispatcher.dispatch(401, state, null, listener);
                    }
                } else {
                    // A non-success HTTP status is reported as 404 with no data, the same as a
                    // transport failure.
                    CallbackDispatcher.dispatch(404, state, null, listener);
                }
            }
        });
    }

    /**
     * Parses the room-info reply into grouped price Rooms, with one inner list per room type that
     * has prices; the code is the server's Result, and data and tag are set only when it is 1.
     */
    private ResponseData<List<List<Room>>> parseRoomInfoResponse(String resStr) throws JSONException {
        ResponseData<List<List<Room>>> response = new ResponseData<>();

        JSONObject jRoot = new JSONObject(resStr);
        // The server time is synced from every reply that parses as JSON, before the Result code
        // is checked.
        JsonCommandBuilder.syncServerTime(jRoot);
        JSONObject jCommand = jRoot.getJSONObject("Command");
        JSONObject jGetRoomInfo = jCommand.getJSONObject(ROOM_INFO_COMMAND);


        // A missing "Result" makes getInt throw, which the caller turns into 401.
        int result = jGetRoomInfo.getInt("Result");
        response.setCode(result);

        HashMap<String ,Facility> mapRoomFacilities = null;
        List<List<Room>> rooms = new ArrayList<>();
        if (result == 1) {
            if (ProtocolParser.hasValue(jGetRoomInfo, "NoteList")) {
                // the note list is read but not parsed, so the facility list stays empty
                jGetRoomInfo.getJSONArray("NoteList");
                List<Facility> facilityList = new ArrayList<>();
                mapRoomFacilities = new HashMap<>();
                Facility facility = null;
                for (Iterator<Facility> it = facilityList.iterator();it.hasNext();){
                    facility = it.next();
                    mapRoomFacilities.put(facility.getValue()+facility.getField(),facility);
                }
            }
            // The tag is set to null when NoteList is absent, so callers must handle a null
            // facility map.
            response.setTag(mapRoomFacilities);

            // When Result is 1, the room types are read from "JlHotelInfoList", not "RoomInfo" as
            // in getHotelDetail, and the key is required.
            JSONArray jRoomInfoArray = jGetRoomInfo.getJSONArray("JlHotelInfoList");

            for (int i = 0; i < jRoomInfoArray.length(); i++) {
                JSONObject jRoom = jRoomInfoArray.getJSONObject(i);
                // Every room object is logged in full before it is parsed.
                LogHelper.logInfo("HotelPresenter", "parseRoomDetail roomJO -> " + jRoom.toString());
                String hotelid = "";
                String roomtypeid = "";
                String room_pic = "";
                String name = "";
                String nameeng = "";
                String bedtype = "";
                String acreages = "";
                String floordistribution = "";
                int bedqty = 1;
                String  bedsize = "";
                int allowaddbed = 0;
                int  allowaddbedqty = 0;
                String allowaddbedsize = "";
                String nosm = "";
                String nettype = "";

                if(ProtocolParser.hasValue(jRoom, "hotelid")){
                    hotelid = jRoom.getString("hotelid");
                }
                if(ProtocolParser.hasValue(jRoom, "roomtypeid")){
                    roomtypeid = jRoom.getString("roomtypeid");
                }
                if(ProtocolParser.hasValue(jRoom, "")){
                    room_pic = jRoom.getString("");
                }
                if(ProtocolParser.hasValue(jRoom, "nameeng")){
                    nameeng = jRoom.getString("nameeng");
                }
                if(ProtocolParser.hasValue(jRoom, "bedtype")){
                    bedtype = jRoom.getString("bedtype");
                }
                if(ProtocolParser.hasValue(jRoom, "acreages")){
                    acreages = jRoom.getString("acreages");
                }
                if(ProtocolParser.hasValue(jRoom, "floordistribution")){
                    floordistribution = jRoom.getString("floordistribution");
                }
                if(ProtocolParser.hasValue(jRoom, "bedqty")){
                    bedqty = Integer.parseInt(jRoom.getString("bedqty"));
                }
                if(ProtocolParser.hasValue(jRoom, "bedsize")){
                    bedsize = jRoom.getString("bedsize");
                }
                if(ProtocolParser.hasValue(jRoom, "allowaddbed")){
                    allowaddbed = Integer.parseInt(jRoom.getString("allowaddbed"));
                }
                if(ProtocolParser.hasValue(jRoom, "allowaddbedqty")){
                    allowaddbedqty = Integer.parseInt(jRoom.getString("allowaddbedqty"));
                }

                if(ProtocolParser.hasValue(jRoom, "allowaddbedsize")){
                    allowaddbedsize = jRoom.getString("allowaddbedsize");
                }
                if(ProtocolParser.hasValue(jRoom, "nosm")){
                    nosm = jRoom.getString("nosm");
                }
                if(ProtocolParser.hasValue(jRoom, "nettype")){
                    nettype = jRoom.getString("nettype");
                }

                if(ProtocolParser.hasValue(jRoom, "")){
                    name = jRoom.getString("");
                }
                if (ProtocolParser.hasValue(jRoom, "RoomPriceList")) {
                    JSONArray roomPriceArray = jRoom.getJSONArray("RoomPriceList");
                    // As in getHotelDetail, a room type with an empty or missing price list adds
                    // no inner list to rooms.
                    if (roomPriceArray != null && roomPriceArray.length() > 0) {
                        List<Room> fixedRoomPriceList = new ArrayList();
                        for (int j = 0; j < roomPriceArray.length(); j++) {
                            JSONObject jFixedRoomPriceInfo = roomPriceArray.getJSONObject(j);
                            String supplierid = "";
                            String supplier = "";
                            String includebreakfastqty2 = "";
                            String currency = "";
                            int sale_price = 0;
                            int qtyable = 0;
                            String ratetype = "";
                            String allotmenttype = "";

                            if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "supplierid")){
                                supplierid = jFixedRoomPriceInfo.getString("supplierid");
                            }
                            if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "supplier")){
                                supplier = jFixedRoomPriceInfo.getString("supplier");
                            }
                            if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "includebreakfastqty2")){
                                includebreakfastqty2 = jFixedRoomPriceInfo.getString("includebreakfastqty2");
                            }
                            // A missing currency leaves the empty string here, with no "$"
                            // default.
                            if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "currency")){
                                currency = jFixedRoomPriceInfo.getString("currency");
                            }
                            if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "sale_price")){
                                sale_price = Integer.parseInt(jFixedRoomPriceInfo.optString("sale_price"));
                            }
                            if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "qtyable")){
                                qtyable = Integer.parseInt(jFixedRoomPriceInfo.getString("qtyable"));
                            }
                            if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "ratetype")){
                                ratetype = (jFixedRoomPriceInfo.getString("ratetype"));
                            }
                            if(ProtocolParser.hasValue(jFixedRoomPriceInfo, "allotmenttype")){
                                allotmenttype = jFixedRoomPriceInfo.getString("allotmenttype");
                            }

                            Room roomInfo = new Room();

                            roomInfo.setAcreages(acreages);
                            roomInfo.setAllowaddbed(allowaddbed);
                            roomInfo.setAllowaddbedqty(allowaddbedqty);
                            roomInfo.setAllowaddbedsize(allowaddbedsize);
                            roomInfo.setBedqty(bedqty);
                            roomInfo.setBedsize(bedsize);
                            roomInfo.setBedtype(bedtype);
                            roomInfo.setCurreny(currency);
                            roomInfo.setFloordistribution(floordistribution);
                            roomInfo.setHotelid(hotelid);
                            roomInfo.setIncludebreakfastqty2(includebreakfastqty2);
                            roomInfo.setNameeng(nameeng);
                            roomInfo.setNettype(nettype);
                            roomInfo.setNosm(nosm);
                            roomInfo.setQtyable(qtyable);
                            roomInfo.setRoom_pic(room_pic);
                            roomInfo.setRoomtypeid(roomtypeid);
                            roomInfo.setSale_price(sale_price);
                            // The web sale price is again set to the parsed sale_price.
                            roomInfo.setWeb_sale_price(sale_price);
                            roomInfo.setRatetype(ratetype);
                            roomInfo.setAllotmenttype(allotmenttype);
                            roomInfo.setSupplierid(supplierid);
                            roomInfo.setSupplier(supplier);
                            fixedRoomPriceList.add(roomInfo);
                        }

                        rooms.add(fixedRoomPriceList);
                    }
                }
            }
            // Data is set only on Result 1, so for any other code the caller gets a null data with
            // the server's code.
            response.setData(rooms);
        }
        return response;
    }

}
