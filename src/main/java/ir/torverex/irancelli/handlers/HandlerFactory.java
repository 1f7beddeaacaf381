/*
 * Subclass of BaseHandler whose createHandler builds a new ConcreteHandler on every call and
 * returns it as a Handler2.
 */
package ir.torverex.irancelli.handlers;

import ir.torverex.irancelli.base.BaseHandler;
import ir.torverex.irancelli.api.Handler2;
import ir.torverex.irancelli.impl.ConcreteHandler;

public class HandlerFactory extends BaseHandler {

    @Override
    public Handler2 createHandler() {
        return new ConcreteHandler();
    }
}
