/*
 * Maps paths found by collectFilePaths. The walk drops any null result.
 */
package com.bravimex.secrecy.service;

public interface PathResolver
{
    public String resolveSourcePath(String path);
    public String resolveEncryptedPath(String path);
}
