-- Video parse script (main.lua of video_default_parser.zip), run by com.mirono.LuaHelper.
-- Every entry takes one JSON string {"url": page url[, "quality": q]} and returns a JSON string.
-- A page lists its streams as <video><source src="..." data-quality="sd|hd|shd"></video>;
-- the page is read over HTTP and its HTML is queried through com.mirono.LuaUtils.parseHtml.

local LuaUtils = luajava.bindClass("com.mirono.LuaUtils")

local SOURCES_XPATH = '{"xpath":"//video/source","url":"@src","quality":"@data-quality"}'

local function json_field(json, name)
  local value = string.match(json, '"' .. name .. '"%s*:%s*"(.-)"')
  if value then
    value = string.gsub(value, '\\/', '/')
  end
  return value
end

local function json_string(s)
  s = string.gsub(s, '\\', '\\\\')
  s = string.gsub(s, '"', '\\"')
  return '"' .. s .. '"'
end

local function fetch(url)
  local stream = luajava.newInstance("java.net.URL", url):openStream()
  local scanner = luajava.newInstance("java.util.Scanner", stream, "UTF-8")
  scanner:useDelimiter("\\A")
  local html = ""
  if scanner:hasNext() then
    html = scanner:next()
  end
  scanner:close()
  return html
end

-- the page's streams as a list of {url, quality}
local function page_streams(url)
  local found = LuaUtils:parseHtml(fetch(url), SOURCES_XPATH)
  local streams = {}
  for item in string.gmatch(found, '{(.-)}') do
    local src = json_field('{' .. item .. '}', 'url')
    local quality = json_field('{' .. item .. '}', 'quality')
    if src and src ~= '' then
      if not quality or quality == '' then
        quality = 'sd'
      end
      streams[#streams + 1] = { url = src, quality = quality }
    end
  end
  return streams
end

local function failure(message)
  return '{"code":"1","message":' .. json_string(message) .. '}'
end

local function result(streams)
  if #streams == 0 then
    return failure("no video on the page")
  end
  local parts = {}
  for i, s in ipairs(streams) do
    parts[i] = '{"quality":' .. json_string(s.quality) .. ',"segs":[{"url":' .. json_string(s.url) .. '}]}'
  end
  return '{"code":"0","data":{"streams":[' .. table.concat(parts, ',') .. ']}}'
end

-- one line per quality: the first source of each quality
function parse_video(params)
  local url = json_field(params, 'url')
  if not url or url == '' then
    return failure("no url")
  end
  local seen, streams = {}, {}
  for _, s in ipairs(page_streams(url)) do
    if not seen[s.quality] then
      seen[s.quality] = true
      streams[#streams + 1] = s
    end
  end
  return result(streams)
end

-- every source of the page, several lines per quality
function parse_video_mutil(params)
  local url = json_field(params, 'url')
  if not url or url == '' then
    return failure("no url")
  end
  return result(page_streams(url))
end

-- {"code":"0","data":["sd","hd",...]}: the qualities the page offers, in page order
function getVideoQuality(params)
  local url = json_field(params, 'url')
  if not url or url == '' then
    return failure("no url")
  end
  local seen, parts = {}, {}
  for _, s in ipairs(page_streams(url)) do
    if not seen[s.quality] then
      seen[s.quality] = true
      parts[#parts + 1] = json_string(s.quality)
    end
  end
  if #parts == 0 then
    return failure("no video on the page")
  end
  return '{"code":"0","data":[' .. table.concat(parts, ',') .. ']}'
end

-- {"code":"0","data":{"quality":q,"url":stream}}: the first stream of the quality asked for
function getVideoUrlByQuality(params)
  local url = json_field(params, 'url')
  local quality = json_field(params, 'quality')
  if not url or url == '' then
    return failure("no url")
  end
  for _, s in ipairs(page_streams(url)) do
    if s.quality == quality then
      return '{"code":"0","data":{"quality":' .. json_string(s.quality) .. ',"url":' .. json_string(s.url) .. '}}'
    end
  end
  return failure("no stream of quality " .. tostring(quality))
end
