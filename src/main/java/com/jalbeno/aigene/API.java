/*
 * Holds the backend endpoint addresses the app calls, each built by appending a path to the shared
 * HOST prefix. The class has no methods or state beyond these constants; callers such as
 * BaseUiListener pass one of them to Http.get together with RequestParams. Every field is a static
 * final String made only from constant expressions, so each is a compile-time constant that javac
 * copies into the calling classes. A change to HOST or a path therefore reaches a caller only once
 * that caller is recompiled.
 */
package com.jalbeno.aigene;

/**
 * Path segments are used verbatim, so mixed casing such as api/Users beside api/users, or
 * api/Userssupplier beside api/userssupplier, reaches the server exactly as written. Two
 * constants, GET_MY_JF and GET_JF_USER, hold the same api/Signin/index address.
 */
public class API {

    /**
     * HOST ends with a slash and every path below starts without one, so each concatenation yields
     * exactly one separator; for example HOST + "api/pet/add" gives the host followed by
     * api/pet/add. Being private, HOST is reachable only through the composed constants, and
     * editing it moves every endpoint at once.
     */
    private static final String HOST = "https://app-backend.example/";

    //首页
    public static final String GET_HOME = HOST + "api/index/index";
    /**
     * The three banner endpoints share api/index/banner_list and differ only in the trailing pid
     * path segment (3 here, 2 and 5 below). The id is part of the URL itself rather than a request
     * parameter, so each banner list needs its own constant.
     */
    public static final String GET_JF_BANNER = HOST + "api/index/banner_list/pid/3";
    /**
     * Same list path as GET_JF_BANNER, selected by pid 2 instead of 3.
     */
    public static final String GET_TJ_BANNER = HOST + "api/index/banner_list/pid/2";
    /**
     * Reuses the banner list path with pid 5; a further banner list would need another constant
     * with its own pid segment.
     */
    public static final String GET_TJ_MIDDLE_BANNER = HOST + "api/index/banner_list/pid/5";
    /**
     * Sits on the api/index controller with GET_HOME and the banners, but targets show_list rather
     * than the api/show paths used for works further down.
     */
    public static final String GET_HOME_VIDEO = HOST + "api/index/show_list";

    //发布作品
    public static final String ADD_WORK = HOST + "api/show/add";

    //获取验证码
    public static final String GET_SMS = HOST + "api/common/sendCode";

    //首页推荐商品
    public static final String GET_TJ_RE_LIST = HOST + "api/goods/index";

    //上传图片/视频
    public static final String UPLOAD_IMAGE = HOST + "api/common/ajax_upload_imgs";
    /**
     * Images and videos go to separate upload actions under api/common, the same controller that
     * also serves GET_SMS and GET_SINGLE.
     */
    public static final String UPLOAD_VIDEO = HOST + "api/common/ajax_upload_video";

    //作品详情
    public static final String GET_WORK_DETAIL = HOST + "api/show/view";

    //我的作品
    public static final String GET_MY_WORK = HOST + "api/show/my_show_list";

    //推荐商品详情
    public static final String GET_TJ_GOODS_DETAIL = HOST + "api/goods/goods_detail";

    //用户信息
    public static final String GET_USER_INFO = HOST + "api/users/users_info";

    //用户登录
    public static final String USER_LOGIN = HOST + "api/users/clogin_action";

    //文章列表
    public static final String GET_ARTICLE_LIST = HOST + "api/index/article_list";

    //文章分类
    public static final String GET_ARTICLE_CATE = HOST + "api/index/article_cat_son";

    //文章详情
    public static final String GET_ARTICLE_DETAIL = HOST + "api/index/article_detail";

    //我的收藏列表
    public static final String GET_MY_FAV = HOST + "api/users/my_fav_list";

    //用户信息修改
    public static final String UPGRADE_USER_INFO = HOST + "api/users/users_info_edit_action";

    //退出
    public static final String USER_LOGOUT = HOST + "api/users/logout_action";

    //用户收藏列表
    public static final String USER_FAV_USER = HOST + "api/users/user_fav_list";

    //商品分类列表
    public static final String GET_GOODS_CATE = HOST + "api/goods/goods_cat_son";

    //宠物列表
    public static final String GET_PETS_LIST = HOST + "api/pet/pet_list";

    //宠物品种
    public static final String GET_PETS_TYPES = HOST + "api/pet/cate_list";

    //添加宠物
    public static final String ADD_PETS = HOST + "api/pet/add";

    //编辑
    public static final String EDIT_PETS = HOST + "api/pet/edit";

    //删除
    public static final String DELETE_PETS = HOST + "api/pet/delete";

    //购物车列表
    public static final String GET_CART = HOST + "api/cart/index";

    //添加购物车
    public static final String ADD_TO_CART = HOST + "api/cart/add_to_cart";

    //更新购物车
    public static final String UPGRADE_CART = HOST + "api/cart/cart_update_number";

    //删除购物车
    public static final String DELETE_CART = HOST + "api/cart/cart_del";

    //添加收藏
    public static final String SET_GOODS_FAV = HOST + "api/users/goods_fav_add";

    //收藏列表
    public static final String GET_COLLECT_LIST = HOST + "api/users/goods_fav_list";

    //删除收藏
    public static final String DELETE_COLLECT = HOST + "api/users/goods_fav_delete";

    //关注用户
    public static final String FAV_USER = HOST + "api/show/user_fav_add";

    //取消关注用户
    public static final String UN_FAV_USER = HOST + "api/show/user_fav_delete";

    //收藏作品
    public static final String FAV_WORK = HOST + "api/show/fav_add";

    //取消收藏作品
    public static final String UN_FAV_WORK = HOST + "api/show/fav_delete";

    //评论
    public static final String ADD_VIDEO_COMMENTS = HOST + "api/show/fav_comment_add";

    //评论列表
    public static final String GET_VIDEO_COMMENTS = HOST + "api/show/show_comment_list";

    //用户作品列表
    public static final String GET_USER_WORK = HOST + "api/show/user_show_list";

    //用户粉丝列表
    public static final String USER_FANS_USER = HOST + "api/users/user_fan_list";

    //确认订单
    public static final String GET_CONFIRM_ORDER = HOST + "api/cart/order_confirm";

    //提交订单
    public static final String SUBMIT_ORDER = HOST + "api/cart/order_done";

    //支付
    public static final String PAY = HOST + "api/pay/pay";

    //文章收藏
    public static final String ARTICLE_FAV = HOST + "api/users/article_fav_add";

    //取消文章收藏
    public static final String ARTICLE_UN_FAV = HOST + "api/users/article_fav_delete";

    //文章收藏列表
    public static final String GET_COLLECT_ARTICLE = HOST + "api/users/article_fav_list";

    //单页文章信息
    public static final String GET_SINGLE = HOST + "api/common/article_info";

    //积分兑换商品列表
    public static final String GET_JF_GOODS_LIST = HOST + "api/Goodsintegral/index";

    //积分兑换商品详情
    public static final String GET_JF_GOODS_DETAIL = HOST + "api/Goodsintegral/goods_detail";

    //积分兑换商品分类
    public static final String GET_JF_CATE = HOST + "api/Goodsintegral/goods_cat";

    //兑换记录
    public static final String GET_JFDH_HISTORY = HOST + "api/Goodsintegral/order_list";

    //订单
    public static final String GET_ORDER = HOST + "api/users/order_list";

    //用户中心
    public static final String GET_USER_SHOW_CENTER = HOST + "api/users/check_users_info";

    //我的积分
    public static final String GET_MY_JF = HOST + "api/Signin/index";

    //积分兑换商品下单
    public static final String SUBMIT_JF_ORDER = HOST + "api/Goodsintegral/order_done";

    //积分记录
    public static final String GET_JF_LOG = HOST + "api/Signin/log_list";

    //积分首页
    public static final String GET_JF_USER = HOST + "api/Signin/index";

    //签到
    public static final String SIGN = HOST + "api/Signin/sign_add";

    //用户收藏作品
    public static final String GET_USER_FAV_WORK = HOST + "api/show/user_show_fav_list";

    //我的收藏作品
    public static final String GET_MY_FAV_WORK = HOST + "api/show/my_show_fav_list";

    //我的粉丝
    public static final String GET_MY_FANS = HOST + "api/users/my_fan_list";

    //申请退款
    public static final String REFUND = HOST + "api/users/order_refund";

    //申报列表
    public static final String GET_USER_REPORT = HOST + "api/Users/report_list";

    //微信登录
    public static final String WX_LOGIN = HOST+"api/users/wx_login";

    //微信登录绑定
    public static final String WX_LOGIN_BIND =HOST+"api/users/wx_register";

    //商家登录
    public static final String MERCHANT_LOGIN = HOST + "api/userssupplier/clogin_action";

    //商家注销
    public static final String MERCHANT_LOGOUT = HOST + "api/userssupplier/logout_action";

    //获取商家信息
    public static final String GET_MERCHANT_INFO = HOST + "api/Userssupplier/users_info";

    //获取商家订单
    public static final String GET_MERCHANT_ORDER = HOST + "api/Userssupplier/order_list";

    //修改商家信息
    public static final String UPDATE_MERCHANT_INFO = HOST + "api/Userssupplier/users_info_edit_action";

    //商家报备
    public static final String MERCHANT_REPORT_LIST = HOST + "api/Userssupplier/report_list";

    //店铺列表
    public static final String GET_SHOPS = HOST + "api/goods/goods_detail_shops";

    //商家核对订单
    public static final String CONFIRM_HC = HOST + "api/Userssupplier/order_goods_check_action";

    //商家上传附件
    public static final String UPLOAD_REPORT_FILE = HOST + "api/Userssupplier/order_goods_report_add";

    //商家上传列表
    public static final String UPLOAD_REPORT = HOST + "api/Userssupplier/order_goods_can_report_list";

    //取消收藏
    public static final String CANCEL_GOODS_FAV = HOST + "api/users/goods_fav_delete_goods_id";

    //QQ登录
    public static final String QQ_LOGIN = HOST+"api/users/qq_login";

    //QQ登录绑定
    public static final String QQ_LOGIN_BIND = HOST+"api/users/qq_register";

}
