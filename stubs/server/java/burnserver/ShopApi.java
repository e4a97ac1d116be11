package burnserver;

class ShopApi {
    ShopApi(BurnServer s) {
    }
}
