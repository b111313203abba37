/*
 * Stand-in for the host platform's application cache (kd.bos).
 */
package kd.bos.entity.cache;

public interface IAppCache {

    <T> T get(String key, Class<T> type);
}
