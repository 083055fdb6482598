/*
 * Runs CacheAspect and FlushAspect in a Spring context with AspectJ auto-proxying and uses a call
 * counter in the proxied Greeter to see when the method body actually runs. Cached results land in
 * the cache service's default cache under the name, an underscore and the first argument, such as
 * "greet_tom", which the flush methods and the chain test read back. NullContext swaps in a cache
 * service that keeps nothing, so every call reaches the body.
 */
package org.cytatec.cache.aopcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.annotation.Resource;

import org.cytatec.cache.CacheService;
import org.cytatec.cache.aopcache.annotation.CacheChain;
import org.cytatec.cache.aopcache.annotation.Cacheable;
import org.cytatec.cache.aopcache.annotation.DefineSet;
import org.cytatec.cache.aopcache.annotation.FlushChain;
import org.cytatec.cache.aopcache.annotation.Flushable;
import org.cytatec.cache.aopcache.aop.CacheAspect;
import org.cytatec.cache.aopcache.aop.FlushAspect;
import org.cytatec.cache.aopcache.mock.NullCacheService;
import org.cytatec.cache.impl.MapCacheService;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * CacheAspect、FlushAspect 在Spring容器中
 */
public class CacheAspectTest {

    @DefineSet(cacheable = {@Cacheable(id = "byName", name = "chain", extension = "[0]")},
            flushable = {@Flushable(id = "byName", name = "chain", extension = "[0]")})
    public static class Greeter {
        int calls;

        @Resource
        CacheService cacheService;

        @Cacheable(name = "greet", extension = "[0]")
        public String greet(String name) {
            // The counter in the result shows whether the body ran: a cached result repeats the
            // old number.
            return "hello " + name + " #" + (++calls);
        }

        @CacheChain(cacheId = {"byName"}, cacheable = {@Cacheable(name = "chain2", extension = "[0]")})
        public String chained(String name) {
            return name + " #" + (++calls);
        }

        @Flushable(name = "greet", extension = "[0]")
        public boolean rename(String name) {
            // Reports whether this name's entry is still cached while the body runs.
            return cacheService.getDefaultCache().containsKey("greet_" + name);
        }

        @Flushable(name = "greet", extension = "[0]", flushBeforeExecution = true)
        public boolean renameBefore(String name) {
            return cacheService.getDefaultCache().containsKey("greet_" + name);
        }

        // flushFullCache drops every "greet" entry, whatever argument created it.
        @Flushable(name = "greet", flushFullCache = true)
        public void renameAll() {
        }

        @FlushChain(flushId = {"byName"})
        public void renameChained(String name) {
        }
    }

    @Configuration
    @EnableAspectJAutoProxy
    static class Context {
        @Bean
        public CacheService cacheService() {
            return new MapCacheService();
        }

        @Bean
        public CacheAspect cacheAspect() {
            return new CacheAspect();
        }

        @Bean
        public FlushAspect flushAspect() {
            return new FlushAspect();
        }

        @Bean
        public Greeter greeter() {
            return new Greeter();
        }
    }

    @Configuration
    static class NullContext extends Context {
        /**
         * Overrides the bean method so the aspects get a cache service that stores nothing.
         */
        @Override
        @Bean
        public CacheService cacheService() {
            return new NullCacheService();
        }
    }

    @Test
    public void cacheableServesTheSecondCallFromTheCache() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Context.class)) {
            // The bean comes from the context so that calls pass through the proxy and its
            // aspects.
            Greeter greeter = context.getBean(Greeter.class);
            assertEquals("hello tom #1", greeter.greet("tom"));
            assertEquals("hello tom #1", greeter.greet("tom"));
            // A different argument is a different key, so the body runs again and the counter
            // moves to 2.
            assertEquals("hello ann #2", greeter.greet("ann"));
        }
    }

    @Test
    public void cacheChainCachesInEachNamedCacheable() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Context.class)) {
            Greeter greeter = context.getBean(Greeter.class);
            CacheService cacheService = context.getBean(CacheService.class);
            assertEquals("tom #1", greeter.chained("tom"));
            assertEquals("tom #1", greeter.chained("tom"));
            assertEquals("tom #1", cacheService.getDefaultCache().get("chain_tom"));
            // One call stored its result under both the defined "chain" cacheable and the extra
            // "chain2" one.
            assertEquals("tom #1", cacheService.getDefaultCache().get("chain2_tom"));

            greeter.renameChained("tom");
            // Flushing through the id "byName" removes the "chain" entry.
            assertEquals(null, cacheService.getDefaultCache().get("chain_tom"));
        }
    }

    @Test
    public void flushableRemovesAfterOrBeforeTheCallOrTheWholeCache() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Context.class)) {
            Greeter greeter = context.getBean(Greeter.class);
            greeter.greet("tom");
            // The default flush runs after the method, so the entry is still present inside it and
            // gone by the next call, which returns #2.
            assertTrue(greeter.rename("tom"));
            assertEquals("hello tom #2", greeter.greet("tom"));

            // With flushBeforeExecution the entry is already gone when the body checks.
            assertFalse(greeter.renameBefore("tom"));
            assertEquals("hello tom #3", greeter.greet("tom"));

            greeter.greet("ann");
            greeter.renameAll();
            // Trace: tom #3 and ann #4 were cached, renameAll dropped both, so tom and ann run
            // again as #5 and #6.
            assertEquals("hello tom #5", greeter.greet("tom"));
            assertEquals("hello ann #6", greeter.greet("ann"));
        }
    }

    @Test
    public void switchedOffCachingRunsTheMethodOnEveryCall() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(NullContext.class)) {
            Greeter greeter = context.getBean(Greeter.class);
            assertEquals("hello tom #1", greeter.greet("tom"));
            assertEquals("hello tom #2", greeter.greet("tom"));
        }
    }
}
